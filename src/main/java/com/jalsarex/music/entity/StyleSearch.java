/*
 * Pairs one MusicerStyle, held in oneClasss, with a list of them in twoClass; both fields are
 * package-private and start null.
 */
package com.jalsarex.music.entity;

import java.util.List;

public class StyleSearch {

	MusicerStyle oneClasss;
	List<MusicerStyle> twoClass;

	public MusicerStyle getOneClasss() {
		return oneClasss;
	}

	public void setOneClasss(MusicerStyle oneClasss) {
		this.oneClasss = oneClasss;
	}

	public List<MusicerStyle> getTwoClass() {
		return twoClass;
	}

	public void setTwoClass(List<MusicerStyle> twoClass) {
		this.twoClass = twoClass;
	}

}
