package androidx.test.core;

public final class R {
    private R() {}

    public static final class style {
        public static final int WhiteBackgroundDialogTheme = 2131755296;
        public static final int WhiteBackgroundTheme = 2131755297;

        private style() {}
    }
}
