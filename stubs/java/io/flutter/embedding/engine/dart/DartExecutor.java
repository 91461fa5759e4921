/*
 * Stand-in for the Flutter embedding's DartExecutor: holds the messenger of the engine. Written
 * for this project.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
	private final BinaryMessenger binaryMessenger = new BinaryMessenger();

	public BinaryMessenger getBinaryMessenger() {
		return binaryMessenger;
	}
}
