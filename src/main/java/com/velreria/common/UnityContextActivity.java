package com.velreria.common;

import android.app.Activity;

/**
 * Plain Activity base that BaseContextActivity builds its Unity bridge on.
 */
public class UnityContextActivity extends Activity
{
}
