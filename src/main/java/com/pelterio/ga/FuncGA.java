/*
 * Ignores its arguments and returns null with no other effect.
 */
package com.pelterio.ga;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FuncGA implements FREFunction
{
    @Override
    public FREObject call ( FREContext in_context, FREObject[] in_args )
    {
        return null;
    }
}
