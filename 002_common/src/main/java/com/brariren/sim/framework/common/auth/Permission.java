/*
 * Plain Lombok data holder pairing a purview name and code with a protected resource.
 */
package com.brariren.sim.framework.common.auth;

import lombok.Data;

/**
 * 权限检查项目
 **/
@Data
public class Permission {

    private String purviewName;
    private String purviewCode;
    /** 被保护资源 */
    private String resource;

}
