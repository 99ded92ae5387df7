/*
 * Builds one Retrofit client for the mail backend and exposes its endpoints as RxJava Observables.
 * An OkHttp interceptor runs on every request: it adds fixed os, client-type, channel and
 * client-version headers, then replaces the URL with the result of BaseRequest.pointHost.
 * Responses are converted by the Scalars converter first and by a Gson with custom deserializers
 * after that. getInstance creates one shared instance on first use. The fetch and register helpers
 * at the end add the account's auth token from Util.getBasicAuthToken and fixed paging values
 * before calling the service.
 */
package com.pelmezo.android.fullcloud.network.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelmezo.android.Mailtime;
import com.pelmezo.android.fullcloud.library.Util;
import com.pelmezo.android.fullcloud.network.retrofit.params.LoginParams;
import com.pelmezo.android.fullcloud.network.retrofit.params.OptOutParams;
import com.pelmezo.android.fullcloud.network.retrofit.params.PushRegisterParams;
import com.pelmezo.android.fullcloud.network.retrofit.params.PushUnregisterAllParams;
import com.pelmezo.android.fullcloud.network.retrofit.params.PushUnregisterParams;
import com.pelmezo.android.fullcloud.network.retrofit.params.SendMessageParams;
import com.pelmezo.android.fullcloud.network.retrofit.response.AppConfig;
import com.pelmezo.android.fullcloud.network.retrofit.response.LoginResponse;
import com.pelmezo.android.fullcloud.network.retrofit.response.ProviderResponse;
import com.pelmezo.android.fullcloud.parser.model.Deltas;
import com.pelmezo.android.fullcloud.parser.model.InvitationSummary;
import com.pelmezo.android.fullcloud.parser.model.MDTToken;
import com.pelmezo.android.fullcloud.parser.model.NylasCursor;

import app.json.deserializer.AccountDeserializer;
import app.json.deserializer.ItemDeserializer;
import app.json.deserializer.ParsedItemDeserializer;
import app.json.deserializer.ParsedItemListDeserializer;
import app.json.deserializer.StatusDeserializer;
import app.json.deserializer.UserDeserializer;
import app.json.deserializer.UserListDeserializer;
import app.mail.model.Account;
import app.mail.model.ConversationThread;
import app.mail.model.MailLabel;
import app.mail.model.MailThread;
import app.mail.model.MessageDetail;
import app.mail.model.UserProfile;

import modules.platform.analytics.common.ChannelUtils;
import app.sync.request.BaseRequest;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import rx.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class MailtimeAPIManager {

    /**
     * Null until the first getInstance call fills it.
     */
    public static MailtimeAPIManager sInstance;
    public MailtimeService service;
    public Retrofit retrofit;

    public MailtimeAPIManager(Context context) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY);

        // An APK with no channel written in it (an unsigned or test build) sends an empty one.
        String apkChannel = ChannelUtils.readChannelFromApk(context);
        String channel = apkChannel != null ? apkChannel : "";
        // addHeader appends rather than replaces, so a request that already has one of these
        // headers sends it twice. The headers are added before the URL is rewritten, and both
        // apply to relative and absolute endpoint URLs alike.
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originRequest = chain.request();
                Request.Builder mBuilder = originRequest.newBuilder();
                mBuilder.addHeader("os", "android");
                mBuilder.addHeader("client-type", "mt-android");
                mBuilder.addHeader("channel", channel);
                mBuilder.addHeader("client-version", "2.4.7.0601");
                mBuilder.url(BaseRequest.pointHost(originRequest.url().toString()));
                Request newRequest = mBuilder.build();
                return chain.proceed(newRequest);
            }
        };
        // The same 30-second limit applies to connecting, reading and writing. OkHttp requires
        // HTTP_1_1 in the protocol list.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .protocols(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2))
                .addInterceptor(headerInterceptor)
                .build();


        // The TypeTokens capture the full generic list types, since Gson matches a registered
        // adapter only against that exact type.
        Type typeMailLabels = new TypeToken<ArrayList<MailLabel>>() {
        }.getType();
        Type typeMailThreads = new TypeToken<ArrayList<MailThread>>() {
        }.getType();
        // Each registered deserializer replaces Gson's reflective parsing for its exact type;
        // unregistered types are still parsed by reflection.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(MailLabel.class, new UserDeserializer())
                .registerTypeAdapter(MailThread.class, new ParsedItemDeserializer())
                .registerTypeAdapter(ConversationThread.class, new StatusDeserializer())
                .registerTypeAdapter(typeMailLabels, new UserListDeserializer())
                .registerTypeAdapter(typeMailThreads, new ParsedItemListDeserializer())
                .registerTypeAdapter(MessageDetail.class, new ItemDeserializer())
                .registerTypeAdapter(Account.class, new AccountDeserializer())
                .create();
        // ScalarsConverterFactory is added before Gson, so it gets the first chance to convert
        // each type; Gson handles what it declines.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.backend.example/")
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // All endpoint calls share this one client, interceptor and converter chain.
        service = retrofit.create(MailtimeService.class);


    }

    /**
     * Uses the application object from Mailtime.getInstance() as the Context.
     */
    public static MailtimeAPIManager getInstance() {
        if (sInstance == null) {
            sInstance = new MailtimeAPIManager(Mailtime.getInstance());
        }
        return sInstance;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Relative paths resolve against the base URL, while absolute URLs reach the service host
     * directly. With the RxJava adapter, each call runs only when its Observable is subscribed. A
     * boxed parameter passed as null leaves its query parameter out of the URL.
     */
    public interface MailtimeService {
        @POST("auth/login")
        Observable<LoginResponse> login(@Body LoginParams loginParams);

        @GET("account")
        Observable<Account> getAccount(@Header("Authorization") String authorization);

        @GET("https://service.backend.example/app/android/config")
        @Headers({"Content-Type:application/json"})
        Observable<AppConfig> getAppConfig(@Query("client_type") String client_type, @Query("channel") String channel, @Query("v") int v, @Query("lang") String lang);

        @GET("auth/provider")
        Observable<ProviderResponse> getProvider(@Query("email") String email, @Query("client") String client);

        /**
         * There are three overloads of "threads" that page in different ways: by offset, by a
         * last-message-before time, or by a before/after window with offset.
         */
        @GET("threads")
        Observable<List<MailThread>> getThreads(@Header("Authorization") String authorization, @Query("in") String folders,
                                          @Query("offset") int offset, @Query("limit") int limit, @Query("view") String view, @Query("important") boolean important);

        @GET("threads")
        Observable<List<MailThread>> getThreads(@Header("Authorization") String authorization, @Query("in") String folders,
                                          @Query("last_message_before") Long last_message_before,
                                          @Query("limit") int limit, @Query("view") String view, @Query("important") Boolean important);

        @GET("threads")
        Observable<List<MailThread>> getThreads(@Header("Authorization") String authorization, @Query("in") String folders,
                                          @Query("important") Boolean important,
                                          @Query("last_message_before") Long last_message_before,
                                          @Query("last_message_after") Long last_message_after,
                                          @Query("offset") int offset,
                                          @Query("limit") int limit, @Query("view") String view);

        @GET("contacts")
        Observable<List<UserProfile>> getContacts(@Header("Authorization") String authorization, @Query("important") String importantTab);

        @GET("https://service.backend.example/v2/invitations")
        @Headers({"Content-Type:application/json"})
        Observable<InvitationSummary> fetchInvitationList(@Header("Authorization") String authorization);

        @PUT("threads/{id}")
        @Headers({"Content-Type:application/json"})
        Observable<ConversationThread> updateThread(@Header("Authorization") String authorization, @Path("id") String thread_id,
                                              @Body Map body);

        @PUT("threads/{id}")
        Observable<ConversationThread> moveThread(@Header("Authorization") String authorization, @Header("Content-Type") String content_type, @Path("id") String thread_id,
                                            @Body Map body);

        @GET("folders")
        Observable<List<MailLabel>> getFolders(@Header("Authorization") String authorization);

        /**
         * Void results ignore the response body; only success or error reaches the subscriber.
         */
        @POST("folders/{folder_id}/empty")
        Observable<Void> emptyTrashFolder(@Header("Authorization") String authorization, @Path("folder_id") String folder_id);

        @GET("labels")
        Observable<List<MailLabel>> getLabels(@Header("Authorization") String authorization);

        @POST("labels/{label_id}/empty")
        Observable<Void> emptyTrashLabel(@Header("Authorization") String authorization, @Path("label_id") String label_id);

        @GET("messages")
        Observable<List<MessageDetail>> fetchMessagesInThreadBefore(@Header("Authorization") String authorization, @Query("thread_id") String threadId,
                                                              @Query("received_before") Long received_before);

        @PUT("message/{id}")
        @Headers({"Content-Type:application/json"})
        Observable<MessageDetail> moveMessage(@Header("Authorization") String authorization, @Path("id") String id,
                                        @Body Map body);

        @POST("send")
        Observable<MessageDetail> sendMessage(@Header("Authorization") String authorization, @Body SendMessageParams params);

        @PUT("account")
        Observable<Void> updateAccount(@Header("Authorization") String authorization, @Body Map body);

        @GET("messages/{id}/")
        Observable<MessageDetail> getMessage(@Header("Authorization") String authorization, @Path("id") String id);

        /**
         * The cursor picks where the change list starts; getLatestCursor supplies the newest one.
         */
        @GET("delta")
        Observable<Deltas> getDeltas(@Header("Authorization") String authorization, @Query("cursor") String cursor, @Query("view") String view, @Query("include_types") String include_types);

        @POST("delta/latest_cursor")
        Observable<NylasCursor> getLatestCursor(@Header("Authorization") String authorization);

        @Headers({"Content-Type:application/json"})
        @POST("https://service.backend.example/v2/invitations/send")
        Observable<Void> sendInvitations(@Header("Authorization") String authorization, @Body Map body);

        @POST("optout")
        Observable<Void> optOut(@Header("Authorization") String authorization, @Body OptOutParams params);

        @GET("messages/{id}/body")
        Observable<String> getMessageBody(@Header("Authorization") String authorization, @Path("id") String messageId);

        @Headers({"Content-Type:application/json"})
        @POST("https://service.backend.example/v2/register")
        Observable<Void> registerPush(@Body PushRegisterParams params);

        @GET("account/access-token")
        Observable<MDTToken> getMDTToken(@Header("Authorization") String authorization);

        @Headers({"Content-Type:application/json"})
        @POST("https://service.backend.example/v2/unregister")
        Observable<Void> unregisterPush(@Body PushUnregisterParams unregisterParams);

        @Headers({"Content-Type:application/json"})
        @POST("https://service.backend.example/v2/unregister/ids")
        Observable<Void> unregisterAllPush(@Body PushUnregisterAllParams unregisterAllParams);
    }

    /**
     * Label ids are joined with commas, so {"inbox","sent"} gives in=inbox,sent. The long before
     * value is boxed and selects the last_message_before overload, with a limit of 50 and the
     * expanded view. A null important leaves that parameter out.
     */
    public Observable<List<MailThread>> fetchThreads(String account_id, String[] labelIds, long before, Boolean important) {
        String auth = Util.getBasicAuthToken(account_id);
        String in = TextUtils.join(",", Arrays.asList(labelIds));
        return service.getThreads(auth, in, before, 50, "expanded", important);
    }

    public Observable<List<MailThread>> fetchFilteredThreads(String account_id, String[] labelId, Boolean stared, long lastMessageAfter) {
        String auth = Util.getBasicAuthToken(account_id);
        String in = TextUtils.join(",", Arrays.asList(labelId));
        // A negative lastMessageAfter such as -1 becomes null, and that drops last_message_after
        // from the query. Zero or more is sent as it is.
        Long lastMessageBeforeFilter = lastMessageAfter >= 0 ? lastMessageAfter : null;
        // The upper bound is the current time in whole seconds, so 5,250 ms becomes 5. The request
        // always takes offset 0 and 10 threads.
        return service.getThreads(auth, in, stared, System.currentTimeMillis() / 1000, lastMessageBeforeFilter, 0, 10, "expanded");
    }

    /**
     * Copies every argument into PushRegisterParams. deviceId becomes device_id, nylasDeviceId
     * becomes uuid, and fcmToken becomes push_token. The call goes out when the returned
     * Observable is subscribed.
     */
    public Observable<Void> registerPushDevice(String account_id, String deviceId, String nylasDeviceId, String instanceId, String googleAdId, String oaid, String clientType,
                                         String platform, String clientVersion, String language, String region, String rom, String channel, String location,
                                         String fcmToken, String otherPlatform, String otherToken, String email, boolean important_push, String referralCode) {
        PushRegisterParams params = new PushRegisterParams();
        params.setDevice_id(deviceId);
        params.setUuid(nylasDeviceId);
        params.setFirebaseInstanceId(instanceId);
        params.setGoogleAdId(googleAdId);
        params.setOaid(oaid);
        params.setPush_token(fcmToken);
        params.setPlatform(platform);
        params.setClientType(clientType);
        params.setClient_version(clientVersion);
        params.setLanguage(language);
        params.setRegion(region);
        params.setRom(rom);
        params.setChannel(channel);
        params.setIpLocation(location);
        params.setAccount_id(account_id);
        params.setEmail(email);
        params.setImportant_push(important_push);

        // The other platform and token are set only when otherPlatform is non-empty; if it is
        // empty, otherToken is dropped too.
        if (!TextUtils.isEmpty(otherPlatform)) {
            params.setOther_platform(otherPlatform);
            params.setOther_token(otherToken);
        }
        // An empty or null referral code leaves the field unset.
        if (!TextUtils.isEmpty(referralCode)) {
            params.setReferralCode(referralCode);
        }
        return service.registerPush(params);
    }

}
