// Replaces the share screen of com.photo.sharekit (opened by Add_ghost's Done): shows the picture
// of the intent's data Uri under the "appname" extra as title, and its Share button sends that
// picture to another app. The ad id extras "NativeAdId" and "AdmobAdId" are not used (no ads).
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Photoshare extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri uri = getIntent().getData();
        setTitle(getIntent().getStringExtra("appname"));

        ImageView image = new ImageView(this);
        if (uri != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        }
        Button share = new Button(this);
        share.setText("Share");
        share.setEnabled(uri != null);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(send, "Share via"));
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(share, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }
}
