package android.support.v7.recyclerview;

/**
 * Stand-in for the R class of recyclerview-v7 (values from the aar's R.txt). An Android build generates it for
 * each library; this Maven build takes only the aar's classes.jar, so RecyclerView's XML constructor
 * needs it here. The library's own attrs are not in this app's resources: they read as defaults.
 */
public final class R {

	public static final class styleable {
		public static final int[] RecyclerView = { 0x010100c4, 0x010100f1, 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003 };
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_android_descendantFocusability = 1;
		public static final int RecyclerView_layoutManager = 2;
		public static final int RecyclerView_spanCount = 3;
		public static final int RecyclerView_reverseLayout = 4;
		public static final int RecyclerView_stackFromEnd = 5;
	}
}
