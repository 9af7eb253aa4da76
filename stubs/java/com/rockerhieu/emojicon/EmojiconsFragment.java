// Stand-in for the emojicon library's EmojiconsFragment: a row of a few emoji and a backspace key, built in code,
// calling the host activity's listeners; input and backspace edit a field at its cursor.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE2D",
            "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F"};

    /**
     * useSystemDefault is ignored here, while the library keeps it in the fragment's arguments so
     * its emoji grids can choose system or bundled emoji images.
     */
    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        return new EmojiconsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getActivity());
        for (int i = 0; i <= EMOJI.length; i++) {
            final Emojicon emojicon = i < EMOJI.length ? new Emojicon(EMOJI[i]) : null;
            TextView key = new TextView(getActivity());
            key.setText(emojicon != null ? emojicon.getEmoji() : "\u232B");
            key.setTextSize(24);
            key.setGravity(Gravity.CENTER);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object host = getActivity();
                    if (emojicon != null && host instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
                        ((EmojiconGridFragment.OnEmojiconClickedListener) host).onEmojiconClicked(emojicon);
                    } else if (emojicon == null && host instanceof OnEmojiconBackspaceClickedListener) {
                        ((OnEmojiconBackspaceClickedListener) host).onEmojiconBackspaceClicked(v);
                    }
                }
            });
            row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    public static void input(EditText editText, Emojicon emojicon) {
        int start = editText.getSelectionStart(), end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
        }
    }

    /**
     * Deletes straight from the field's text, either the selection or one code point before the
     * cursor, where the library sends a delete key event to the field instead.
     */
    public static void backspace(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart(), end = editText.getSelectionEnd();
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (end > 0) {
            text.delete(Character.offsetByCodePoints(text, end, -1), end);
        }
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }
}
