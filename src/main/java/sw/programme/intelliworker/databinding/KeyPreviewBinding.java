/*
 * Wraps the key_preview layout: a ConstraintLayout root that holds a TextView with id previewText.
 * inflate builds the view tree and hands it to bind. bind looks up that child and returns the
 * wrapper, or throws if the child is absent, so the previewText field is never null.
 */
package sw.programme.intelliworker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import sw.programme.intelliworker.R;

/**
 * View binding for the key_preview layout.
 */
public final class KeyPreviewBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView previewText;

  private KeyPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull TextView previewText) {
    this.rootView = rootView;
    this.previewText = previewText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeyPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done by hand below, so a null parent is
    // fine unless attachToParent is true.
    View root = inflater.inflate(R.layout.key_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyPreviewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives a single exit for a missing view. Finding previewText returns early.
    // break jumps past the return to build an error message from the id's resource name.
    missingId: {
      id = R.id.previewText;
      TextView previewText = ViewBindings.findChildViewById(rootView, id);
      if (previewText == null) {
        break missingId;
      }

      return new KeyPreviewBinding((ConstraintLayout) rootView, previewText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
