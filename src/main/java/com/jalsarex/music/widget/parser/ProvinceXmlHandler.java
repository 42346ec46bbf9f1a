/*
 * Builds the province list while a SAX parser streams the document: a province start creates the
 * current ProvinceModel with an empty city list, each city start appends to that current province,
 * and the province end adds it to the result. getProvinces returns the same list the handler
 * fills, so it is complete only after parsing ends.
 */
package com.jalsarex.music.widget.parser;

import com.jalsarex.music.entity.model.CityModel;
import com.jalsarex.music.entity.model.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市数据解析(SAX), 数据形如:
 * {@code <root><province name="..."><city name="..."/>...</province>...</root>}
 * Provinces and their cities come out in file order.
 */
public class ProvinceXmlHandler extends DefaultHandler {

	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel provinceModel;

	public List<ProvinceModel> getProvinces() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Elements are matched by qName; root and any other element are ignored.
		if (qName.equals("province")) {
			provinceModel = new ProvinceModel();
			// SAX getValue returns null for a missing attribute, so a name can be null.
			provinceModel.setName(attributes.getValue("name"));
			provinceModel.setCityList(new ArrayList<CityModel>());
		} else if (qName.equals("city")) {
			CityModel cityModel = new CityModel();
			cityModel.setName(attributes.getValue("name"));
			// Appends to the most recent province, so city elements must sit inside a province
			// element.
			provinceModel.getCityList().add(cityModel);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("province")) {
			// Added on close, so each province enters the list only after its whole city list is
			// read.
			provinceList.add(provinceModel);
		}
	}
}
