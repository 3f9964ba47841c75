/*
 * Cities with events; getView shows Bucheon and Hwaseong as text-only rows.
 */
package com.melnovik.yonginevent.common;

public enum City {
    GGCF,
    Seongnam,
    Yongin,
    Suwon,
    Bucheon,
    Hwaseong
}
