/*
 * Walks the user through a series of consent and setup screens in one container and then starts
 * sampling. Each screen is an AcceptFragment kept under the tag "fragment". Tapping the accept
 * button calls onAccept on the current screen, then asks getNextFragment which screen follows,
 * based on the current screen's class, the stored consent flag and the configured HTML and
 * signature settings. The order is app consent, study consent, signature, permissions, then one
 * sensor-coupling screen per stored algorithm, and steps that are not configured are skipped. When
 * no screen follows, consent is recorded, sampling starts, the activity finishes and the temporary
 * signature is copied to its persistent path. hasNextFragment repeats the same decisions so that
 * updateAcceptButton can show an arrow or a check icon.
 */
package com.lanteren.xs.android.core.informedconsent;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm;
import com.lanteren.xs.android.core.database.model.algorithm.repository.AlgorithmRepository;
import com.lanteren.xs.android.core.informedconsent.fragments.AcceptFragment;
import com.lanteren.xs.android.core.informedconsent.fragments.CoupleLanterenSensorFragment;
import com.lanteren.xs.android.core.informedconsent.fragments.InformedConsentFragment;
import com.lanteren.xs.android.core.informedconsent.fragments.LanterenInformedConsentFragment;
import com.lanteren.xs.android.core.informedconsent.fragments.PermissionFragment;
import com.lanteren.xs.android.core.informedconsent.fragments.SignatureFragment;
import com.lanteren.xs.android.core.informedconsent.presenter.CoupleLanterenSensorPresenter;
import com.lanteren.xs.android.core.informedconsent.views.SignatureView;
import com.lanteren.xs.android.core.utils.FileUtil;
import com.polidea.rxandroidble2.RxBleClient;

import java.io.File;
import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class PermissionActivity extends AppCompatActivity {

  @BindView(R.id.accept_button) FloatingActionButton acceptButton;
  @BindView(R.id.fragmentContainer) RelativeLayout fragmentContainerLayout;
  /**
   * One BLE client, shared by every coupling presenter created in getNextFragment.
   */
  private RxBleClient client;
  /**
   * Filled only when the flow leaves the permission screen. Later coupling steps query the
   * repository again.
   */
  private List<Algorithm> algorithmList;
  private AlgorithmRepository repository;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.permission);
    ButterKnife.bind(this);
    lanterenXS.getInstance().setWindowFlags(getWindow());
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
      ab.setDisplayHomeAsUpEnabled(true);
    }
    repository = new AlgorithmRepository();
    client = RxBleClient.create(getApplicationContext());
    // After recreation the fragment manager still holds the tagged fragment, so that screen is
    // shown again instead of the flow restarting.
    showActualFragment();
    acceptButton.setOnClickListener(v -> showNextFragment());
  }

  private void showNextFragment() {
    // onAccept runs while the current screen is still the tagged fragment, before getNextFragment
    // inspects it.
    getActualFragment().onAccept();
    AcceptFragment acceptFragment = getNextFragment();

    if (acceptFragment != null) {
      // The back-stack entry lets back return to the previous screen. Reusing the tag keeps
      // getActualFragment pointing at the newest screen.
      getSupportFragmentManager()
                  .beginTransaction()
                  .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                              R.anim.push_right_in, R.anim.push_right_out)
                  .replace(fragmentContainerLayout.getId(), acceptFragment, "fragment")
                  .addToBackStack(null)
                  .commit();
    } else {
      // With no further screen, consent is marked accepted and sampling starts before the
      // signature file is copied.
      startSamplingAndFinishActivity();
      copySignatureAndDeleteTemp();
    }
  }

  private void showActualFragment() {
    AcceptFragment fragment = getActualFragment();
    // On a fresh start no tagged fragment exists, so the first step is worked out from a null
    // current screen.
    if (fragment == null) {
      fragment = getNextFragment();
    }
    // Not added to the back stack, so pressing back on the first screen leaves the activity.
    getSupportFragmentManager().beginTransaction().replace(fragmentContainerLayout.getId(), fragment, "fragment").commit();
  }

  private AcceptFragment getActualFragment() {
    return (AcceptFragment) getSupportFragmentManager().findFragmentByTag("fragment");
  }

  private AcceptFragment getNextFragment() {
    AcceptFragment fragment = getActualFragment();
    // Consent steps are only considered while consent is not accepted, and an empty HTML value
    // skips its step. Example: app HTML set, study HTML empty and signature required gives app
    // consent, then the signature, then permissions.
    if (!lanterenXS.getInstance().isInformedConsentAccepted()) {
      if (fragment == null && !lanterenXS.getInstance().getInformedConsentAppHtmlValue().equals("")) {
        return new LanterenInformedConsentFragment();
      }
      if (fragment instanceof LanterenInformedConsentFragment && !lanterenXS.getInstance().getInformedConsentStudyHtmlValue().equals("")) {
        return new InformedConsentFragment();
      }
      if ((fragment instanceof InformedConsentFragment || fragment instanceof LanterenInformedConsentFragment)
                  && lanterenXS.getInstance().isSignatureRequired()) {
        return new SignatureFragment();
      }
    }
    // Reached when consent is already accepted or no consent step applies. A fresh start and every
    // consent-related screen lead to the permission screen.
    if (fragment == null || fragment instanceof LanterenInformedConsentFragment || fragment instanceof InformedConsentFragment || fragment instanceof SignatureFragment) {
      return new PermissionFragment();
    } else if (fragment instanceof PermissionFragment) {
      // The first algorithm's coupling screen follows permissions. With no algorithms the method
      // falls through to null and the flow ends.
      algorithmList = repository.queryForAll();
      if (!algorithmList.isEmpty()) {
        CoupleLanterenSensorFragment af = new CoupleLanterenSensorFragment();
        // The presenter gets the fragment, the algorithm's flow node id and the shared client. Its
        // reference is not stored here.
        new CoupleLanterenSensorPresenter(af, algorithmList.get(0).getFlowNodeId(), client);
        return af;
      }
    } else if (fragment instanceof CoupleLanterenSensorFragment) {
      List<Algorithm> algorithms = repository.queryForAll();
      // indexOf finds the current algorithm by equals. If it is not found, -1 plus one gives index
      // 0, so the first algorithm's screen follows again.
      int actualIndex = algorithms.indexOf(((CoupleLanterenSensorFragment) fragment).getAlgorithm());
      int nextIndex = actualIndex + 1;
      if (nextIndex < algorithms.size()) {
        CoupleLanterenSensorFragment af = new CoupleLanterenSensorFragment();
        new CoupleLanterenSensorPresenter(af, algorithms.get(nextIndex).getFlowNodeId(), client);
        return af;
      }
    }
    return null;
  }

  /**
   * Must stay in step with getNextFragment. It returns true in exactly the cases where that method
   * would return a screen, with no fragment created.
   */
  private boolean hasNextFragment() {
    AcceptFragment fragment = getActualFragment();
    if (!lanterenXS.getInstance().isInformedConsentAccepted()) {
      if (fragment == null && !lanterenXS.getInstance().getInformedConsentAppHtmlValue().equals("")) {
        return true;
      }
      if (fragment instanceof LanterenInformedConsentFragment && !lanterenXS.getInstance().getInformedConsentStudyHtmlValue().equals("")) {
        return true;
      }
      if ((fragment instanceof InformedConsentFragment || fragment instanceof LanterenInformedConsentFragment)
                  && lanterenXS.getInstance().isSignatureRequired()) {
        return true;
      }
    }
    if (fragment == null || fragment instanceof LanterenInformedConsentFragment || fragment instanceof InformedConsentFragment || fragment instanceof SignatureFragment) {
      return true;
    } else if (fragment instanceof PermissionFragment) {
      return !repository.queryForAll().isEmpty();

    } else if (fragment instanceof CoupleLanterenSensorFragment) {
      List<Algorithm> algorithms = repository.queryForAll();
      int nextIndex = algorithms.indexOf(((CoupleLanterenSensorFragment) fragment).getAlgorithm()) + 1;
      return nextIndex < algorithms.size();
    }
    return false;
  }

  private void copySignatureAndDeleteTemp() {
    // A temp file is copied only when a signature is required. If copyfile throws, the error is
    // logged and the delete is skipped, so the temp file remains.
    if (lanterenXS.getInstance().isSignatureRequired()) {
      try {
        FileUtil.copyfile(SignatureView.SIGNATURE_TEMP_PATH, SignatureView.SIGNATURE_PERSISTENT_PATH);
        new File(SignatureView.SIGNATURE_TEMP_PATH).delete();
      } catch (IOException e) {
        Timber.e(e);
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Permission and activity results are forwarded to whichever screen is currently tagged.
    getActualFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    getActualFragment().onActivityResult(requestCode, resultCode, data);
  }

  private void startSamplingAndFinishActivity() {
    lanterenXS.getInstance().setInformedConsent(true);
    lanterenXS.getInstance().startSampling();
    finish();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow acts like back: it pops to the previous screen, or closes the activity from the
    // first one.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Shows an arrow when another step follows and a check mark on the last step, using the same
   * rules as getNextFragment.
   */
  public void updateAcceptButton() {
    if (hasNextFragment()) {
      acceptButton.setImageResource(R.drawable.ic_keyboard_arrow_right_white_24dp);
    } else {
      acceptButton.setImageResource(R.drawable.ic_check_white_24dp);
    }
  }
}
