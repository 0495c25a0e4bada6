/*
 * Lets the user pick an image through ACTION_GET_CONTENT and passes the returned URI on to
 * CuttActivity.
 */
package com.priravex.cutphoto.hapi.cutpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.priravex.picture.photo.R;

/**
 * The start screen. Its button asks the system for a photo, and a picked photo opens CuttActivity
 * with its URI as the intent's data.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Sent with the pick request and matched in onActivityResult, so results of other requests are
     * ignored.
     */
    static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.pick).setOnClickListener(this::onPickClick);
    }

    private void onPickClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type may be picked.
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick brings no URI, and this screen stays.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, CuttActivity.class);
            // CuttActivity reads this through getIntent().getData().
            intent.setData(data.getData());
            startActivity(intent);
        }
    }
}
