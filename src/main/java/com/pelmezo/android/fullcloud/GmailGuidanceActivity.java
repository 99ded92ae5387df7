package com.pelmezo.android.fullcloud;

import com.pelmezo.android.R;

import android.os.Bundle;
import android.os.LocaleList;
import android.widget.ImageView;

import com.pelmezo.android.fullcloud.widget.MailTimeProgressButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import screens.BaseActivity;

/**
 * Tells the user how to return to Gmail, with a flag chosen from the first system locale.
 */
public class GmailGuidanceActivity extends BaseActivity {

    public ImageView flagView;
    public MailTimeProgressButton progressButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gmail_guidance_layout);
        LocaleList locales = LocaleList.getDefault();
        Locale locale = locales.get(0);
        String language = locale.getLanguage();
        progressButton = findViewById(R.id.go_back_gmail);
        progressButton.button.setAllCaps(false);
        progressButton.setOnClickListener(v -> finish());

        flagView = findViewById(R.id.gmail_guidance_flag);
        Map<String, Integer> languages = new HashMap<>();
        // Each code must match a drawable of the same name; getIdentifier returns 0 for a missing
        // one.
        String[] identifiers = {"ar", "de", "en", "es", "fr", "hi", "id", "it", "ja", "km", "ko", "ms", "nl", "pt", "ru", "th", "tr", "vi"};
        for (String lang : identifiers) {
            Integer resource = getResources().getIdentifier(lang, "drawable", getPackageName());
            languages.put(lang, resource);
        }
        // Traditional Chinese is the fallback flag for any language not in the table.
        Integer flag = R.drawable.zh_hant;
        if (language.equals("zh")) {
            // Simplified Chinese for mainland China and Singapore, Traditional otherwise.
            boolean isHans = locale.getCountry().equalsIgnoreCase("CN")
                    || locale.getCountry().equalsIgnoreCase("SG");
            // The flag is looked up by name, so both zh_hans and zh_hant drawables must exist.
            flag = getResources().getIdentifier(isHans ? "zh_hans" : "zh_hant",
                    "drawable", getPackageName());
        } else {
            Integer id = languages.get(language);
            // A language outside the table keeps the fallback; a listed code whose drawable is
            // missing maps to 0 and shows no image.
            if (id != null) flag = id;
        }
        flagView.setImageResource(flag);

    }
}
