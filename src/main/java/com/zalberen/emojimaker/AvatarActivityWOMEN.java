package com.zalberen.emojimaker;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The women avatar maker that CategoryActivity's women branch opens. Nothing in the app reaches
 * that branch, so the screen has no content of its own.
 */
public class AvatarActivityWOMEN extends AppCompatActivity {
}
