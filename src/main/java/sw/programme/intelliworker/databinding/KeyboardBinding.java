/*
 * Wraps the keyboard layout: a FrameLayout root holding a LinearLayout with id keyboardContainer.
 * Both inflate overloads end in bind, which resolves that child once. Callers then reach it
 * through the public field instead of searching the view tree themselves.
 */
package sw.programme.intelliworker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import sw.programme.intelliworker.R;

/**
 * View binding for the keyboard layout.
 */
public final class KeyboardBinding implements androidx.viewbinding.ViewBinding {
  @NonNull private final FrameLayout rootView;

  @NonNull public final LinearLayout keyboardContainer;

  private KeyboardBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout keyboardContainer) {
    this.rootView = rootView;
    this.keyboardContainer = keyboardContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params but never attaches the view. Attachment is
    // done by hand below, so a null parent is fine unless attachToParent is true.
    View root = inflater.inflate(R.layout.keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.keyboardContainer;
      // The lookup searches below rootView. If the id is absent, or rootView is not a FrameLayout
      // at the cast below, bind throws instead of returning a partly filled wrapper.
      LinearLayout keyboardContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyboardContainer == null) {
        break missingId;
      }

      return new KeyboardBinding((FrameLayout) rootView, keyboardContainer);
    }
    // Reached only after the break. The numeric id is turned into its full resource name so the
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
