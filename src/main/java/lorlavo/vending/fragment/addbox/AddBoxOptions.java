package lorlavo.vending.fragment.addbox;

import androidx.fragment.app.Fragment;

/**
 * Options screen for adding a box; only MainActivity's testFUNCTIONS shows it, and it has no
 * content yet.
 */
public class AddBoxOptions extends Fragment {
}
