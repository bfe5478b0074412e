/*
 * A serializable type with no fields, so every instance carries no data.
 */
package com.duanqu.qupai.live.dao.bean;

import java.io.Serializable;

/**
 * 评论输入栏对应的内容
 */
public class SubstanceForm implements Serializable {
    private static final long serialVersionUID = 1L;
}
