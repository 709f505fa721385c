package com.yu.bundles.voice;

public final class R {

	private R() {
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 2131623970;
		public static final int record_need_permission = 2131624287;
	}
}
