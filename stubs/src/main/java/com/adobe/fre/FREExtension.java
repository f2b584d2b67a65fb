// Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre): the AIR host cannot
// run here. The class the runtime loads; it hands out the extension's context.
package com.adobe.fre;

public interface FREExtension {
    FREContext createContext(String type);

    void initialize();

    void dispose();
}
