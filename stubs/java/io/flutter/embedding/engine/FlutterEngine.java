/*
 * Stand-in for the Flutter engine, a host program that cannot run here: no Dart runs; its
 * messenger is where the platform channels are registered and called. Written for this project.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
	private final DartExecutor dartExecutor = new DartExecutor();

	public FlutterEngine(Context context) {
	}

	public DartExecutor getDartExecutor() {
		return dartExecutor;
	}
}
