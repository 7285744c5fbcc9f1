package cn.selmeza.common;

/** What a permission request tells its caller. */
public interface PermissionInterface {
    void onWaitPermissionsResult();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onAlreadyGetAllPermissionsOrInColdTime();
}
