/*
 * Carries a thumbnail count, default 10; the private constructor and package-private get mean that
 * only code in this package can create instances.
 */
package com.duanqu.qupai.session;

import java.io.Serializable;

public final class ThumbnailExportOptions implements Serializable {
    public final int count;

    private ThumbnailExportOptions(Builder builder) {
        count = builder._Count;
    }

    public static class Builder {
        private int _Count = 10;

        public Builder setCount(final int count) {
            this._Count = count;
            return this;
        }

        ThumbnailExportOptions get() {
            return new ThumbnailExportOptions(this);
        }
    }
}
