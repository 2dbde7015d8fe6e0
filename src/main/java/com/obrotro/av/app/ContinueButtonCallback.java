/*
 * Declares one callback that hands a fragment name string to its implementer.
 */
package com.obrotro.av.app;

interface ContinueButtonCallback{
    public void click(String fragmentName);
}
