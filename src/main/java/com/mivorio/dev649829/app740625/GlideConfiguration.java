package com.mivorio.dev649829.app740625;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
    public GlideConfiguration() {
    }

    @Override
    public final void a(GlideBuilder builder) {
        // Asks for ARGB_8888 decoding, at four bytes per pixel.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
