// Stand-in for the CookieCutter library's crop shape (the library is not served here).
package com.melvera.cookiecutter;

public enum CookieCutterShape {
    SQUARE
}
