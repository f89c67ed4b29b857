/*
 * Outcome codes that the server calls hand to their callbacks when they finish.
 */
package org.calbevel;

//---------------------------------------------------------------------------
enum msbEngineErrorCodes
{
    msbOK,
    msbNoConnection,
    msbInvalidID,
    msbInvalidData,
}
