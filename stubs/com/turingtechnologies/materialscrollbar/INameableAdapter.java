// Stand-in for the MaterialScrollBar library: an adapter that names the letter of each row.
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
