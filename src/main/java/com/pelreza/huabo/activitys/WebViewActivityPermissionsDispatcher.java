/*
 * Runs four WebViewActivity actions only once their Android runtime permissions are held. Each
 * WithCheck method calls the action at once when every permission in its array is already granted.
 * Otherwise it asks the system, using a distinct request code. The activity must pass its
 * permission results into onRequestPermissionsResult, which maps the code back to the same action.
 * There it runs the action when all results are granted, or calls a never-ask-again handler when
 * the denial came with no rationale to show.
 */
package com.pelreza.huabo.activitys;

import android.support.v4.app.ActivityCompat;

import static permissions.dispatcher.PermissionUtils.getTargetSdkVersion;
import static permissions.dispatcher.PermissionUtils.hasSelfPermissions;
import static permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale;
import static permissions.dispatcher.PermissionUtils.verifyPermissions;

@SuppressWarnings("ConstantConditions")
final class WebViewActivityPermissionsDispatcher {

  /**
   * Request codes 0 to 3 are how onRequestPermissionsResult tells the four requests apart, so they
   * must stay distinct from each other and from any other request the activity makes.
   */
  private static final int REQUEST_SHOWPHOTO = 0;

  private static final int REQUEST_SHOWCAMERA = 1;

  private static final int REQUEST_SHOWCAMERASCAN = 2;

  private static final int REQUEST_SHOWCALLPHONE = 3;

  /**
   * Both storage permissions must be held before showPhoto runs; if only one is granted, a request
   * is still made.
   */
  private static final String[] PERMISSION_SHOWPHOTO = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.CAMERA"};

  private static final String[] PERMISSION_SHOWCAMERASCAN = new String[] {"android.permission.CAMERA"};

  private static final String[] PERMISSION_SHOWCALLPHONE = new String[] {"android.permission.CALL_PHONE"};

  private WebViewActivityPermissionsDispatcher() {
  }

  static void showPhotoWithCheck(WebViewActivity target) {
    if (hasSelfPermissions(target, PERMISSION_SHOWPHOTO)) {
      target.showPhoto();
    } else {
      // Asynchronous: showPhoto does not run here, but later from onRequestPermissionsResult if
      // the user grants.
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWPHOTO, REQUEST_SHOWPHOTO);
    }
  }

  static void showCameraWithCheck(WebViewActivity target) {
    if (hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
      target.showCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
    }
  }

  static void showCameraScanWithCheck(WebViewActivity target) {
    if (hasSelfPermissions(target, PERMISSION_SHOWCAMERASCAN)) {
      target.showCameraScan();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERASCAN, REQUEST_SHOWCAMERASCAN);
    }
  }

  static void showCallPhoneWithCheck(WebViewActivity target) {
    if (hasSelfPermissions(target, PERMISSION_SHOWCALLPHONE)) {
      target.showCallPhone();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCALLPHONE, REQUEST_SHOWCALLPHONE);
    }
  }

  static void onRequestPermissionsResult(WebViewActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPHOTO:
        // With a target SDK below 23, a result that arrives while the permissions are still
        // missing is dropped without calling either handler.
        if (getTargetSdkVersion(target) < 23 && !hasSelfPermissions(target, PERMISSION_SHOWPHOTO)) {
          break;
        } else {
          if (verifyPermissions(grantResults)) {
            target.showPhoto();
          } else {
            // A denial for which the system would still show a rationale ends here with no
            // callback; only the never-ask-again case is reported.
            if (!shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPHOTO)) {
              target.onPhotoNeverAskAgain();
            }
          }
          break;
        }
      case REQUEST_SHOWCAMERA:
        if (getTargetSdkVersion(target) < 23 && !hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
          break;
        } else {
          if (verifyPermissions(grantResults)) {
            target.showCamera();
          } else {
            if (!shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
              target.onCameraNeverAskAgain();
            }
          }
          break;
        }
      case REQUEST_SHOWCAMERASCAN:
        if (getTargetSdkVersion(target) < 23 && !hasSelfPermissions(target, PERMISSION_SHOWCAMERASCAN)) {
          break;
        } else {
          if (verifyPermissions(grantResults)) {
            target.showCameraScan();
          } else {
            if (!shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERASCAN)) {
              // The scan request reports permanent denial through the camera handler, like the
              // camera request; both ask only for CAMERA.
              target.onCameraNeverAskAgain();
            }
          }
          break;
        }
      case REQUEST_SHOWCALLPHONE:
        if (getTargetSdkVersion(target) < 23 && !hasSelfPermissions(target, PERMISSION_SHOWCALLPHONE)) {
          break;
        } else {
          if (verifyPermissions(grantResults)) {
            target.showCallPhone();
          } else {
            if (!shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCALLPHONE)) {
              target.onCallPhoneNeverAskAgain();
            }
          }
          break;
        }
      // Codes not issued by this class fall through and are ignored.
      default:
        break;
    }
  }
}
