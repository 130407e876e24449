package com.elneren.lib.applock.helper;

import com.elneren.lib.applock.module.ThemeApkModel;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The class convert xml to Model
 */
public class XmlConvertHelper {

	/**
	 * the method convert Xml to {@link ThemeApkModel}
	 * 
	 * @param xml the theme config xml
	 * @return {@link ThemeApkModel} array, or null if parsing fails
	 */
	public static ThemeApkModel[] xmlToThemeApkModel(String xml) {
		// DOCTYPE refusal is attempted but ignored where unsupported; entity expansion is off in
		// either case.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		// refuse DOCTYPE declarations where the parser supports it
		try {
			documentBuilderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {

		}
		documentBuilderFactory.setExpandEntityReferences(false);

		DocumentBuilder documentBuilder;
		Document document;
		ThemeApkModel[] themeApkModels = null;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			// A null xml makes parsing fail, caught below, giving null.
			inputSource.setCharacterStream(new StringReader(xml));
			document = documentBuilder.parse(inputSource);

			Element themesEl = (Element) document
					.getElementsByTagName("themes").item(0);
			NodeList themeEls = themesEl.getElementsByTagName("theme");
			int count = themeEls.getLength();
			themeApkModels = new ThemeApkModel[count];
			Element packageNameEl;
			Element urlEl;
			for (int i = 0; i < count; i++) {
				themeApkModels[i] = new ThemeApkModel();
				// Reuses themesEl to hold the current theme element.
				themesEl = (Element) themeEls.item(i);
				packageNameEl = (Element) themesEl.getElementsByTagName("pg")
						.item(0);
				// Missing "pg" or "image" elements give empty strings through getElementValue.
				themeApkModels[i].mPackageName = getElementValue(packageNameEl);

				urlEl = (Element) themesEl.getElementsByTagName("image").item(0);
				themeApkModels[i].mUrl = getElementValue(urlEl);
			}

		} catch (Exception e) {
			LogUtil.e("-------------", "------------" + e);
		}

		return themeApkModels;
	}

	/**
	 * the method getting value of the xml element item
	 * 
	 * @param element the xml node
	 * @return the first text child's value, or an empty string
	 */
	public static final String getElementValue(Node element) {
		Node node;
		if (element != null) {
			if (element.hasChildNodes()) {
				node = element.getFirstChild();
				while (node != null) {
					// Only the first text child is returned, so CDATA or text split by other nodes
					// may be partly skipped.
					if (node.getNodeType() == Node.TEXT_NODE) {
						return node.getNodeValue();
					}

					node = node.getNextSibling();
				}
			}
		}

		return "";
	}
}
