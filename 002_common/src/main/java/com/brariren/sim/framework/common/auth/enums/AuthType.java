package com.brariren.sim.framework.common.auth.enums;

/**
 * 认证类型
 **/
public enum AuthType {
    /** Session认证 */
    SESSION,
    /** Jwt认证*/
    JWT,
    /** AccessToken认证*/
    AccessToken
}
