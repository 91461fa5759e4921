package au.com.draviria.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Utility {

	/**
	 * True when an installed application can view a PDF.
	 */
	public static boolean canDisplayPdf(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file:///test.pdf"), "application/pdf");
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * True when the text is a decimal number, such as "10" or "12.50".
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * A string of the given length made of the given character.
	 */
	public static String padding(int length, char c) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(c);
		}
		return sb.toString();
	}
}
