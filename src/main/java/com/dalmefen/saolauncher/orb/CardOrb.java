/*
 * Base for orbs with shortcuts that gives subclasses two sizes in pixels, the card padding and the
 * shortcut size, both read from dimension resources each time they are requested.
 */
package com.dalmefen.saolauncher.orb;

import android.content.Context;

import com.dalmefen.saolauncher.MainActivity;
import com.dalmefen.saolauncher.OrbListener;
import com.dalmefen.saolauncher.R;

/**
 * An {@link Orb} that also has shortcuts
 */
public abstract class CardOrb extends Orb {
    public CardOrb(Context context, OrbListener orbListener, MainActivity.Side side) {
        super(context, orbListener, side);
    }

    protected int getCardPadding() {
        return getDimensionPixelSize(R.dimen.card_padding);
    }

    protected int getShortcutsSize() {
        return getDimensionPixelSize(R.dimen.shortcut_size);
    }
}
