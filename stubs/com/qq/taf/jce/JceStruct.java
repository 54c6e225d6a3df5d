/*
 * Stand-in for Tencent JCE's struct base class (no registry serves it). The ad cache names it only
 * in the signatures of AdNetwork and AdResponseCallback; the network that would encode it is not
 * rebuilt here.
 */
package com.qq.taf.jce;

public abstract class JceStruct {
}
