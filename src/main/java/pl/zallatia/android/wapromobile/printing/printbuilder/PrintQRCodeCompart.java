/*
 * Element whose builder turns a bitmap into raw printer bytes with QRCodeBitmap.toEscStar at build
 * time, centred unless center(false) is called. A bitmap passed to this builder's bitmap method
 * wins; otherwise Init's public mBitmap field is used. If the conversion throws, the element is
 * built with empty text and no raw bytes.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import android.graphics.Bitmap;

import pl.zallatia.android.wapromobile.printing.QRCodeBitmap;

public class PrintQRCodeCompart extends PrintElement {

    public PrintQRCodeCompart(Init<?> builder) {
        super(builder);
    }

    public static class Builder extends Init<Builder> {
        private Bitmap bitmap;
        private boolean center = true;

        public Builder(PrintRow printRow) {
            super(printRow);
        }

        @Override
        public Builder bitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder center(boolean flag) {
            this.center = flag;
            return this;
        }

        @Override
        public PrintElement build() {
            try {
                byte[] compart = QRCodeBitmap.toEscStar((bitmap == null) ? mBitmap : bitmap, center);
                raw(compart);
            } catch (Exception ignore) {
                mValue = "";
                mRawBytes = null;
            }
            return new PrintQRCodeCompart(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
