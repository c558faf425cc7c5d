package com.q42.android.scrollingimageview;

public final class R {
    private R() {}

    public static final class styleable {
        public static final int ParallaxView_initialState = 0;
        public static final int ParallaxView_randomness = 1;
        public static final int ParallaxView_sceneLength = 2;
        public static final int ParallaxView_speed = 3;
        public static final int ParallaxView_src = 4;
        public static final int[] ParallaxView = { 
            R.attr.initialState,R.attr.randomness,R.attr.sceneLength,R.attr.speed,R.attr.src
        };

        private styleable() {}
    }

    public static final class id {
        private id() {}

        public static final int started = 2131362068;
        public static final int stopped = 2131362070;
    }

    public static final class attr {
        private attr() {}

        public static final int initialState = 2130968852;
        public static final int randomness = 2130968991;
        public static final int sceneLength = 2130968997;
        public static final int speed = 2130969040;
        public static final int src = 2130969045;
    }
}
