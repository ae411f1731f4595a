package com.f.xbnlkjdxcbs.app;

import org.readium.sdk.android.util.YuezhiApplication;

/**
 * The application: keeps the app context (through YuezhiApplication, which the reader module reads)
 * and the reader switch that ActivityBase sets from R.bool.is_have_new_pdf.
 */
public class BaseApplication extends YuezhiApplication {
	public static boolean isUseNewPDF;
}
