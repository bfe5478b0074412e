/*
 * Lets an item report the string it is indexed by.
 */
package com.duanqu.qupai.live.interfaces;

public interface ContactItemInterface {
    String getItemForIndex();
}
