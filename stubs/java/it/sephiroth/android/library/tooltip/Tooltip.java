/*
 * Replacement for it.sephiroth.android.library.tooltip, a tooltip library that no registry serves:
 * only what the app calls. show() puts the text beside its anchor in a PopupWindow after the show
 * delay, and takes it away after the close time or, as the close policy says, on a touch.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

    public enum Gravity {
        RIGHT
    }

    public static final class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static final class ClosePolicy {
        private boolean inside;
        private boolean outside;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    public static final class Builder {
        private View anchor;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long closeDelay;
        private long showDelay;
        private CharSequence text;
        private int maxWidth = Integer.MAX_VALUE;

        /**
         * The id is ignored in this stub, while the library uses it to tell tooltips apart.
         */
        public Builder(int id) {
        }

        /**
         * The gravity is ignored: show() always puts the tooltip at the anchor's right, while the
         * library places it by the gravity given.
         */
        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long delay) {
            closePolicy = policy;
            closeDelay = delay;
            return this;
        }

        public Builder activateDelay(long delay) {
            return this;
        }

        public Builder showDelay(long delay) {
            showDelay = delay;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int width) {
            maxWidth = width;
            return this;
        }

        /**
         * This builder step and withOverlay only return the builder here, so no arrow or anchor
         * overlay is drawn, unlike the library, which adds them when true.
         */
        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static class TooltipView {
        private final Builder builder;
        private final PopupWindow popup;
        private final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        };

        private TooltipView(Context context, Builder builder) {
            this.builder = builder;
            TextView textView = new TextView(context);
            textView.setText(builder.text);
            textView.setMaxWidth(builder.maxWidth);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(0xEE303030);
            textView.setPadding(16, 8, 16, 8);
            if (builder.closePolicy.inside) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss.run();
                    }
                });
            }
            popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(builder.closePolicy.outside);
        }

        public void show() {
            final View anchor = builder.anchor;
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Beside the anchor: the tooltip's top left at the anchor's top right.
                    popup.showAsDropDown(anchor, anchor.getWidth(), -anchor.getHeight());
                    anchor.postDelayed(dismiss, builder.closeDelay);
                }
            }, builder.showDelay);
        }
    }
}
