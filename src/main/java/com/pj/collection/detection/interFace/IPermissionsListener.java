package com.pj.collection.detection.interFace;

/**
 * 权限监听接口
 */
public interface IPermissionsListener {
    /**
     * 权限认证成功
     */
    public void onPermissionsSuccess();

    /**
     * 权限认证失败
     */
    public void onPermissionsFail();

}
