package com.duanqu.qupai.android.permission;

/**
 * Brackets an operation that needs a runtime permission. The token from
 * startPrivilegedOperation is handed back to stopPrivilegedOperation.
 */
public interface PermissionChecker {

    Object startPrivilegedOperation(String permission);

    void stopPrivilegedOperation(Object token);
}
