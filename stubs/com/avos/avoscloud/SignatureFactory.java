// Stand-in for the AVOS Cloud (LeanCloud) IM SDK: signs session operations. No server checks signatures here, so
// the session never asks for one.
package com.avos.avoscloud;

public interface SignatureFactory {
}
