/*
 * Empty abstract class that declares no fields, methods or behaviour.
 */
package com.taptap.sdk.retrofit2;

public abstract class l_2
{
}
