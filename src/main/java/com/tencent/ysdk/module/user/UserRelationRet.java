package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

import java.util.Vector;

/**
 * Result of a user-info query: the profiles found.
 */
public class UserRelationRet extends BaseRet {
    public int platform = 0;
    public Vector<PersonInfo> persons = new Vector<>();
    /** What the answer holds: 1 for the user's own profile. */
    public int info_type = 0;
}
