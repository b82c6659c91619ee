package com.drabeto.weatheradvanced.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import weather.UnderlinelessUrlSpan;

import java.util.Calendar;

import app.weather.ui.ActionClickListener;
import app.weather.ui.BaseAdActivity;

public class AboutActivity extends BaseAdActivity {

    public TextView descriptionText, versionText, copyrightText;
    public Button primaryButton;
    public Button secondaryButton;

    public ViewStub contentStub;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(strings.getString2(2131886113));
        strings.getString2(2131886112);
        // Each view lookup runs only while its field is still null, so a field that is already set
        // is kept as it is.
        if (contentStub == null)
            contentStub = this.findViewById(2131296704);
        contentStub.setLayoutResource(2131492909);
        View contentView = contentStub.inflate();

        if (descriptionText == null)
            descriptionText = (TextView) contentView.findViewById(2131296892);
        if (versionText == null)
            versionText = (TextView) contentView.findViewById(2131297034);
        if (copyrightText == null)
            copyrightText = (TextView) contentView.findViewById(2131296381);
        if (primaryButton == null)
            primaryButton = (Button) contentView.findViewById(2131296397);
        if (secondaryButton == null)
            secondaryButton = (Button) contentView.findViewById(2131296396);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        descriptionText.setText(strings.getString2(2131886111));
        primaryButton.setText(strings.getString2(2131886533));
        secondaryButton.setText(strings.getString2(2131886330));

        toolbarTitle.setText(strings.getString2(2131886113));

        // With no theme extra, mode 1 is used. If the extra is present but holds no int,
        // getIntExtra yields 0.
        if (getIntent().hasExtra("theme"))
            backgroundMode = getIntent().getIntExtra("theme", 0);
        else
            backgroundMode = 1;
        adjustBackground();

        String packageName = getPackageName();

        String copyRightText = strings.getString2(2131886126);

        copyRightText = copyRightText + " - © " + Calendar.getInstance().get(Calendar.YEAR) + " Example Studio";
        copyrightText.setText(copyRightText);
        Linkify.addLinks(copyrightText, Linkify.ALL);

        TextView textView = copyrightText;
        Spannable spannable = ((Spannable) textView.getText());
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // Each original span is removed and an UnderlinelessUrlSpan carrying the same URL is
        // placed over the same start and end, so links keep their targets and ranges. A flags
        // value of 0 is passed.
        for (URLSpan urlSpan : urlSpans) {
            UnderlinelessUrlSpan myURLSpan = new UnderlinelessUrlSpan(urlSpan.getURL());
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            spannable.removeSpan(urlSpan);
            spannable.setSpan(myURLSpan, start, end, 0);
        }
        textView.setText((CharSequence) spannable);

        // The label is followed by a space and a fixed version string held in code; it is not read
        // from the package info.
        String versionName = strings.getString2(2131886551) + " " + "1.2.2.8";
        versionText.setText(versionName);

        // Both buttons share the listener type and this activity; the second argument, 0 or 1, is
        // the only thing that tells them apart.
        primaryButton.setOnClickListener(new ActionClickListener(this, 0));
        secondaryButton.setOnClickListener(new ActionClickListener(this, 1));
    }
}
