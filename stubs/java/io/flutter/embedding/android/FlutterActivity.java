/*
 * Stand-in for the Flutter embedding's FlutterActivity: creates the engine and lets the app
 * configure it; nothing is rendered. Written for this project.
 */
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends ComponentActivity {
	private FlutterEngine flutterEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flutterEngine = new FlutterEngine(this);
		configureFlutterEngine(flutterEngine);
	}

	public void configureFlutterEngine(FlutterEngine flutterEngine) {
	}

	public FlutterEngine getFlutterEngine() {
		return flutterEngine;
	}
}
