// Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre): the AIR host cannot
// run here. A function that ActionScript calls by name through FREContext.getFunctions().
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
