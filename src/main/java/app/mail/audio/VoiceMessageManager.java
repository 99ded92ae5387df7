/*
 * Handles voice messages through static state. It names recordings with a timestamp, recognises
 * voice messages by that name pattern, resolves and downloads voice files under external storage,
 * probes durations and plays one file at a time. Playback state lives in voicePlayer,
 * progressTimer and playbackCallback, which playVoice sets and stopPlayback clears together.
 * Starting a new playback stops the previous one first.
 */
package app.mail.audio;

import android.app.DownloadManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;

import com.pelmezo.android.fullcloud.library.Session;

import app.mail.model.Attachment;
import app.mail.model.MessageDetail;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VoiceMessageManager {
	
	/**
	 * Shared by newRecordingPath and isVoiceMessage, so stamps written by one are parsed by the
	 * other.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
	/**
	 * Used only to probe durations in getAudioDuration; playback uses voicePlayer instead.
	 */
	public static MediaPlayer player = new MediaPlayer();
	public static List<String> pendingDownloads = new ArrayList<>();
	public static MediaRecorder recorder;
	public static CountDownTimer recordTimer;
	public static MediaPlayer voicePlayer = null;
	
	public static RecordingCallback recordingCallback;
	public static PlaybackCallback playbackCallback = null;
	
	public static CountDownTimer progressTimer = null;
	
	public static boolean isVoiceMessage(MessageDetail message) {
		boolean isAudio = false;
		List<Attachment> attachments = message.getAttachments();
		// Only a message with exactly one attachment can qualify. For example, a 27-character name
		// made of "voice_", a 17-digit stamp and ".3gp" loses its last 4 characters and then its
		// first 6, leaving the stamp. If the stamp parses, the message counts as voice; a
		// ParseException leaves the result false.
		if (attachments.size() == 1) {
			String fileName = attachments.get(0).mFileName;
			if (fileName.startsWith("voice_") && fileName.endsWith("3gp")) {
				fileName = fileName.substring(0, fileName.length() - 3 - 1);
				fileName = fileName.substring(6, fileName.length());
				try {
					dateFormat.parse(fileName);
					isAudio = true;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return isAudio;
	}
	
	public static String newRecordingPath() {
		final File extdir = Environment.getExternalStorageDirectory();
		String path = null;
		// Null is returned when external storage is not writable, so callers must check for it.
		// Otherwise the path is the Sending folder plus "voice_", the current stamp and ".3gp".
		if (extdir.canWrite()) {
			String fileName = "voice_" + dateFormat.format(new Date()), folderName = "Chatterbox/VoiceFile/Sending";
			path = String.format("%s/%s/%s.%s", extdir.getAbsoluteFile(), folderName, fileName, "3gp");
		}
		return path;
	}
	
	public static int getAudioDuration(String path) {
		int duration = 0;
		File file = new File(path);
		if (file.exists()) {
			try {
				player.setDataSource(path);
				player.prepare();
				duration = player.getDuration();
				player.reset();
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
				e.getLocalizedMessage();
				// Leave the shared player reusable for the next file
				player.reset();
				return 0;
			}
		}
		// Milliseconds become whole seconds by integer division, so 4999 ms gives 4. A missing
		// file gives 0.
		return duration / 1000;
	}
	
	public synchronized static boolean stopRecording() {
		boolean success = true;
		
		if (recorder == null) return false;
		
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
		} catch (Exception e) {
			e.getLocalizedMessage();
			success = false;
		} finally {
			// The timer is cancelled and the callback dropped even when stop or release throws.
			if (recordTimer != null) recordTimer.cancel();
			
			recordingCallback = null;
		}
		return success;
	}
	
	public static String getVoiceFilePath(String fileName) {
		// Only the last name component is used, so the file stays in the voice folders
		fileName = new File(fileName).getName();
		final File extdir = Environment.getExternalStorageDirectory();
		String path = String.format("%s/%s/%s", extdir.getAbsoluteFile(), "Chatterbox/VoiceFile/Sending", fileName);
		// Have not downloaded to the directory yet, check if it was previously sent
		File file = new File(path);
		// A copy in Sending wins. Otherwise the Synced path is returned whether or not that file
		// exists yet, which is where a download will be written.
		String folder = !file.exists() ? "Chatterbox/VoiceFile/Synced" : "Chatterbox/VoiceFile/Sending";
		return String.format("%s/%s/%s", extdir.getAbsoluteFile(), folder, fileName);
	}
	
	public static boolean needsDownload(MessageDetail messageDetail) {
		// Assumes at least one attachment. An empty or null file name reports that no download is
		// needed.
		Attachment attachment = messageDetail.getAttachments().get(0);
		String fileName = attachment.mFileName;
		if (!TextUtils.isEmpty(fileName)) {
			String path = getVoiceFilePath(fileName);
			File file = new File(path);
			if (!file.exists()) {
				return true;
			}
		}
		return false;
	}
	
	public static void downloadAttachment(Context context, Attachment attachment) {
		// Download the file from the server
		String path = getVoiceFilePath(attachment.mFileName);
		// A path already listed is not enqueued again, so repeated taps on the same file queue a
		// single download.
		if (pendingDownloads.contains(path)) return;
		
		pendingDownloads.add(path);
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Attachment.getDownloadUrl(attachment.mMailFileId)));
		String token = Session.getInstance().getBasicAuthAccessToken();
		// The session's basic-auth token goes in the Authorization header. The download shows no
		// notification and writes directly to the voice path.
		request.addRequestHeader("Authorization", token);
		request.setTitle(attachment.mFileName);
		request.setMimeType(attachment.getContentType());
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		request.setDestinationUri(Uri.fromFile(new File(path)));
		downloadManager.enqueue(request);
	}
	
	public static interface PlaybackCallback {
		void onPlaybackStarted();
		
		void onPlaybackUpdate(int currentPosition, int lastPosition);
		
		void onPlaybackStopped();
	}
	
	public static void playVoice(String path, final PlaybackCallback callback) throws IllegalArgumentException,
			SecurityException,
			IllegalStateException,
			IOException {
		// Stop our last media
		if (voicePlayer != null) {
			// Stopping first notifies and clears the previous callback, so the new callback is
			// assigned afterwards; otherwise it would be cleared too.
			stopPlayback();
		}
		
		VoiceMessageManager.playbackCallback = callback;
		
		MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				mp.start();
				
				if (VoiceMessageManager.playbackCallback != null) {
					VoiceMessageManager.playbackCallback.onPlaybackStarted();
				}
				
				// Ticks every 100 ms over the clip length. Each tick reports elapsed time as
				// duration minus remaining, for example 5000 − 3200 = 1800 ms.
				progressTimer = new CountDownTimer(mp.getDuration(), 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (VoiceMessageManager.playbackCallback != null) {
							VoiceMessageManager.playbackCallback.onPlaybackUpdate(mp.getDuration() - (int) millisUntilFinished, mp.getDuration());
						}
					}
					
					@Override
					public void onFinish() {}
				};
				progressTimer.start();
			}
		};
		
		MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The natural end of a clip also goes through stopPlayback, releasing the player
				// and notifying the callback.
				stopPlayback();
			}
		};
		
		voicePlayer = new MediaPlayer();
		voicePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		voicePlayer.setDataSource(path);
		voicePlayer.setOnPreparedListener(preparedListener);
		voicePlayer.setOnCompletionListener(completionListener);
		// prepareAsync returns at once, and playback and the timer begin in onPrepared. Errors
		// from setDataSource are thrown to the caller.
		voicePlayer.prepareAsync();
	}
	
	public static void stopPlayback() {
		try {
			if (progressTimer != null) progressTimer.cancel();
			if (voicePlayer != null) {
				voicePlayer.stop();
				voicePlayer.release();
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		
		progressTimer = null;
		voicePlayer = null;
		
		// The callback is notified and then dropped, so a repeated call, or one with nothing
		// playing, sends no further stop event.
		if (playbackCallback != null) playbackCallback.onPlaybackStopped();
		playbackCallback = null;
	}
	
	public interface RecordingCallback {
	}
	
}
