/*
 * Wraps the candidate_keys layout, whose root LinearLayout is itself the candidate keys container,
 * so both fields hold the same view. Both inflate overloads end in bind, and callers may also pass
 * an already inflated view to bind directly.
 */
package sw.programme.intelliworker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sw.programme.intelliworker.R;

/**
 * View binding for the candidate_keys layout.
 */
public final class CandidateKeysBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout candidateKeysContainer;

  private CandidateKeysBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout candidateKeysContainer) {
    this.rootView = rootView;
    this.candidateKeysContainer = candidateKeysContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CandidateKeysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CandidateKeysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching
    // happens on the next line, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.candidate_keys, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CandidateKeysBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed because the root is the container. A root that is not a
    // LinearLayout fails here with ClassCastException.
    LinearLayout candidateKeysContainer = (LinearLayout) rootView;

    return new CandidateKeysBinding((LinearLayout) rootView, candidateKeysContainer);
  }
}
