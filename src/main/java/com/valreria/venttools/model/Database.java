/*
 * Holds one market's product catalogue and answers lookups and option-list queries for the
 * selection screens. Each typed view (T-pieces, bends, ducts, connectors) is rebuilt on every call
 * by scanning the flat configuration list for one ProductType. The find methods return the first
 * match in list order, or null. Most option-list methods collect values in a HashSet to drop
 * duplicates and then sort them. Both lists stay null until setData or setProductConfigurations
 * runs, and any query before that throws NullPointerException.
 */
package com.valreria.venttools.model;

import com.valreria.venttools.Misc.MathUtils;
import com.valreria.venttools.Misc.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class Database {
	/**
	 * Configurations of every product type in one flat list; all typed getters rescan it, so its
	 * order decides which match the find methods return.
	 */
	private List<ProductConfiguration> _prodConfigs;
	private List<Product> _products;
	private String _culture;
	private int _version;
	
	/**
	 * The lists are kept by reference, so later changes made through the caller's lists show up in
	 * every query.
	 */
	public void setData(String culture, int version, List<Product> products, List<ProductConfiguration> productConfigurations) {
		_culture = culture;
		_version = version;
		_products = products;
		_prodConfigs = productConfigurations;
	}

	public void setProductConfigurations(List<ProductConfiguration> items) {
		_prodConfigs = items;
	}

	public List<ProductConfiguration> getProductConfigurations() {
		return _prodConfigs;
	}
	
	public String getCulture() {
		return _culture;
	}

	public int getVersion() {
		return _version;
	}

	public List<TPiece> getTPieces() {
		// The cast goes through the raw List because List<ProductConfiguration> cannot be cast to
		// List<TPiece> directly; an element of type TPiece that is not a TPiece instance would
		// throw ClassCastException only when read.
		return (List<TPiece>)(List)getProductConfigurations(ProductType.TPiece);
	}
	
	private List<Bend> getBends() {
		return (List<Bend>)(List)getProductConfigurations(ProductType.Bend);
	}
	
	public List<Duct> getDucts() {
		return (List<Duct>)(List)getProductConfigurations(ProductType.Duct);
	}

	public List<Connector> getConnectors() {
		return (List<Connector>)(List)getProductConfigurations(ProductType.Connector);
	}
	
	private List<ProductConfiguration> getProductConfigurations(ProductType type) {
		// A fresh list each call, in _prodConfigs order, so callers may change it without touching
		// the stored data.
		List<ProductConfiguration> items = new ArrayList<ProductConfiguration>();
		for (ProductConfiguration pc: _prodConfigs)
			if (pc.getType() == type)
				items.add(pc);
		return items;
	}

	public ArrayList<Integer> getDuctDiameters() {
		// The set drops repeats and the sort orders the result; ducts of 160, 125 and 160 give
		// [125, 160].
		HashSet<Integer> set = new HashSet<Integer>();
		for (Duct d: getDucts()) {
			if (!set.contains(d.getDiameter()))
				set.add(d.getDiameter());
		}
		ArrayList<Integer> list = new ArrayList<Integer>(set);
		Collections.sort(list);
		return list;
	}

	public ArrayList<Bend> getBends(String articleCode) {
		ArrayList<Bend> collection = new ArrayList<Bend>();
		// Only an exact article-code match counts; the result keeps _prodConfigs order.
		for (Bend bend : getBends())
			if (bend.getProduct().getArticleCode().equals(articleCode))
				collection.add(bend);
		return collection;
	}

	public ArrayList<Bend> getBends(String type, int diameter) {
		ArrayList<Bend> collection = new ArrayList<Bend>();
		// The type argument is matched as an article code through getBends(String).
		ArrayList<Bend> bends = getBends(type);
		for (Bend bend : bends)
			if (bend.getDiameter() == diameter)
				collection.add(bend);
		return collection;
	}

	public boolean bendWithDiameter(int dim) {
		boolean result = false;
		// Stops at the first bend of that diameter; with no bends at all the result is false.
		for (Bend bend : getBends())
			if (bend.getDiameter() == dim) {
				result = true;
				break;
			}
		return result;
	}

	public ArrayList<Integer> getBendDimensions() {
		ArrayList<Integer> values = new ArrayList<Integer>();
		List<Bend> bends = getBends();
		HashSet<Integer> diameters = new HashSet<Integer>();
		for(Bend bend : bends)
			diameters.add(bend.getDiameter());
		values.addAll(diameters);
		Collections.sort(values);
		return values;
	}

	public ArrayList<Integer> getBendDimensions(String type) {
		ArrayList<Integer> values = new ArrayList<Integer>();
		ArrayList<Bend> bends = getBends(type);
		HashSet<Integer> diameters = new HashSet<Integer>();
		for(Bend bend : bends)
			diameters.add(bend.getDiameter());
		values.addAll(diameters);
		Collections.sort(values);
		return values;
	}

	public ArrayList<Integer> getBendAngles(String type) {
		ArrayList<Integer> values = new ArrayList<Integer>();
		ArrayList<Bend> bends = getBends(type);
		HashSet<Integer> angles = new HashSet<Integer>();
		for(Bend bend : bends)
			angles.add(bend.getAngle());
		values.addAll(angles);
		Collections.sort(values);
		return values;
	}

	/**
	 * Looks across every bend regardless of article code, unlike the overloads that take a type.
	 */
	public ArrayList<Integer> getBendAngles(int diameter){
		ArrayList<Integer> values = new ArrayList<Integer>();
		List<Bend> bends = getBends();
		HashSet<Integer> angles = new HashSet<Integer>();
		for(Bend bend : bends)
			if(bend.getDiameter() == diameter)
				angles.add(bend.getAngle());
		values.addAll(angles);
		Collections.sort(values);
		return values;
	}

	public ArrayList<Integer> getBendAngles(String type, int diameter){
		ArrayList<Integer> values = new ArrayList<Integer>();
		ArrayList<Bend> bends = getBends(type);
		HashSet<Integer> angles = new HashSet<Integer>();
		for(Bend bend : bends)
			if(bend.getDiameter() == diameter)
				angles.add(bend.getAngle());
		values.addAll(angles);
		Collections.sort(values);
		return values;
	}

	public ArrayList<Integer> getSpinnerD1Values() {
		HashSet<Integer> d1 = new HashSet<Integer>();
		// currD1 skips runs of the same diameter, and the set catches repeats that are not
		// adjacent. Because currD1 starts at 0, a Diameter1 of 0 is never added. For 160, 160,
		// 200, 160 the result is [160, 200].
		int currD1 = 0;
		for (TPiece tp : getTPieces()) {
			if (tp.getDiameter1() != currD1) {
				currD1 = tp.getDiameter1();
				d1.add(currD1);
			}
		}
		ArrayList<Integer> result = new ArrayList<Integer>(d1);
		Collections.sort(result);
		return result;
	}

	/**
	 * Each Diameter3 is listed once. Only diameters that also exist as a bend are offered, and a
	 * Diameter3 of 0 is skipped.
	 */
	public ArrayList<Integer> getSpinnerD3Values(int d1) {
		ArrayList<Integer> d3 = new ArrayList<Integer>();
		// currD3 changes only on T-pieces with the requested Diameter1, so it skips runs within
		// that subset. The contains check catches repeats that are not adjacent. Each new value
		// costs a full bend scan through bendWithDiameter.
		int currD3 = 0;
		for (TPiece tPiece : getTPieces())
			if (tPiece.getDiameter1() == d1)
				if (tPiece.getDiameter3() != currD3) {
					currD3 = tPiece.getDiameter3();
					if (bendWithDiameter(currD3) && !d3.contains(currD3))
						d3.add(currD3);
				}
		Collections.sort(d3);
		return d3;
	}

	public TPiece findTPiece(int d1, int d3)  {
		// Returns the first T-piece in _prodConfigs order that matches both diameters, or null
		// when none matches.
		TPiece foundTPiece = null;
		for (TPiece tPiece : getTPieces())
			if (tPiece.getDiameter1() == d1)
				if (tPiece.getDiameter3() == d3) {
					foundTPiece = tPiece;
					break;
				}
		return foundTPiece;
	}

	/**
	 * Returns the first connector of the given diameter, or null.
	 */
	public Connector findConnector(int diameter)  {
		Connector foundConnector = null;
		for (Connector connector : getConnectors())
			if (connector.getDiameter() == diameter) {
				foundConnector = connector;
				break;
			}
		return foundConnector;
	}

	/**
	 * Both the diameter and the article code must match; the first such duct wins, else null.
	 */
	public Duct findDuct(String articleCode, int diameter) {
		Duct foundDuct = null;
		for (Duct duct : getDucts())
			if (duct.getDiameter() == diameter)
				if (duct.getProduct().getArticleCode().equals(articleCode)) {
					foundDuct = duct;
					break;
				}
		return foundDuct;
	}

	/**
	 * Unlike the overload that takes an article code, this returns every duct of the diameter, of
	 * any article.
	 */
	public ArrayList<Duct> findDuct(int diameter) {
		ArrayList<Duct> list = new ArrayList<Duct>();
		for (Duct d : getDucts())
			if (d.getDiameter() == diameter)
				list.add(d);
		return list;
	}

	public ArrayList<Bend.RadiusType> getRadius(int diameter, int angle) {
		// The result comes in HashSet iteration order, unsorted, unlike getTypeOfBends.
		HashSet<Bend.RadiusType> result = new HashSet<Bend.RadiusType>();
		for (Bend b: getBends())
			if (b.getDiameter() == diameter && b.getAngle() == angle)
				result.add(b.getRadius());
		return new ArrayList<Bend.RadiusType>(result);
	}

	public ArrayList<Bend.EndType> getEndTypes(int diameter, int angle, Bend.RadiusType radius) {
		HashSet<Bend.EndType> result = new HashSet<Bend.EndType>();
		for (Bend b: getBends())
			if (b.getDiameter() == diameter && b.getAngle() == angle && b.getRadius() == radius)
				result.add(b.getEndType());
		return new ArrayList<Bend.EndType>(result);
	}

	/**
	 * The radius values are turned into strings with toString, so the result holds the string form
	 * of each distinct radius, in no set order.
	 */
	public ArrayList<String> getAllRadius() {
		HashSet<String> result = new HashSet<String>();
		for (Bend b: getBends())
			result.add(b.getRadius().toString());
		return new ArrayList<String>(result);
	}

	public Bend findBend(int d1, int angle, Bend.RadiusType radius, Bend.EndType endType) {
		Bend foundBend = null;
		// A bend must match all four criteria. The first match is printed to standard output and
		// returned; otherwise the result is null.
		for (Bend bend : getBends())
			if (bend.getDiameter() == d1)
				if (bend.getAngle() == angle)
					if (bend.getRadius() == radius)
						if (bend.getEndType() == endType) {
							foundBend = bend;
							System.out.println("findBend: FOUND");
							break;
						}
		return foundBend;
	}

	public OffsetTPieceSystem searchOffsetTPieceSystem(int angle, int d1, int d3, 
			Bend.RadiusType radius, Bend.EndType endType) {
		// The three parts are looked up independently, and any of them may be null while the
		// system is still returned. The bend and the connector are matched on d3, and the T-piece
		// on d1 and d3.
		OffsetTPieceSystem offsetTPieceSystem = new OffsetTPieceSystem();
		offsetTPieceSystem.setTPiece(findTPiece(d1, d3));
		offsetTPieceSystem.setBend(findBend(d3, angle, radius, endType));
		offsetTPieceSystem.setConnector(findConnector(d3));
		return offsetTPieceSystem;
	}

	/**
	 * Standard is listed as "Normal", once per radius type like the others. Radius types other
	 * than these three are dropped.
	 */
	public ArrayList<String> getRadiusForBends(int d3, int angle) {
		// Labels appear in the order their first bend occurs in _prodConfigs and are not sorted.
		ArrayList<String> radiusList = new ArrayList<String>();
		for (Bend bend : getBends())
			if (bend.getDiameter() == d3)
				if (bend.getAngle() == angle)
					if (!radiusList.contains(bend.getRadius() == Bend.RadiusType.Standard ? "Normal" : bend.getRadius().toString())) {
						if (bend.getRadius() == Bend.RadiusType.Long)
							radiusList.add("Long");
						else if (bend.getRadius() == Bend.RadiusType.Short)
							radiusList.add("Short");
						else if (bend.getRadius() == Bend.RadiusType.Standard)
							radiusList.add("Normal");
					}
		return radiusList;
	}

	public ArrayList<Bend.RadiusType> getTypeOfBends(int d3, int angle) {
		// Same filter as getRadius, but the result is sorted by the radius type's natural
		// ordering.
		HashSet<Bend.RadiusType> radiusList = new HashSet<Bend.RadiusType>();
		for (Bend b : getBends())
			if (b.getDiameter() == d3 && b.getAngle() == angle)
				radiusList.add(b.getRadius());
		ArrayList<Bend.RadiusType> result = new ArrayList<Bend.RadiusType>(radiusList);
		Collections.sort(result);
		return result;
	}

	/**
	 * Returns the same fixed value whatever the market or loaded data.
	 */
	public String getPreferredDuct() {
		return "SR";
	}

	public String getImageNameForProduct(String prod) {
		// Returns the image name of the first product whose article code equals prod, or null when
		// none matches.
		String imageName = null;
		for(Product ps : _products)
			if(prod.equals(ps.getArticleCode())) {
				imageName = ps.getImageName();
				break;
			}
		return imageName;
	}

	/**
	 * Article codes in alphabetical order; duplicate codes are kept.
	 */
	public ArrayList<String> getArticleCodes(ArrayList<Product> products) {
		ArrayList<String> list = new ArrayList<String>();
		for (Product p: products)
			list.add(p.getArticleCode());
		Collections.sort(list);
		return list;
	}

	/**
	 * Narrows the k-value list by an exact category match, keeping its sorted order.
	 */
	public ArrayList<Product> getProductsWithKValue(String category) {
		ArrayList<Product> list = new ArrayList<Product>();
		for (Product f: getProductsWithKValue())
			if (f.getCategory().equals(category))
				list.add(f);
		return list;
	}

	public ArrayList<Product> getProductsWithKValue() {
		// Keyed by article code, so each code appears once in the result.
		HashMap<String, Product> map = new HashMap<String, Product>();
		for (Product product: _products)
			if (!product.getArticleCode().equals("MB")) {
				for (ProductConfiguration p: product.getProductConfigurations())
					for (TechConfiguration sc: p.getTechConfigurations())
						for (Curve curve: sc.getCurves())
							if (curve.getKValue() != 0d)
								if (!map.containsKey(product.getArticleCode()))
									map.put(product.getArticleCode(), product);
			} else
				map.put(product.getArticleCode(), product);
		ArrayList<Product> list = new ArrayList<Product>(map.values());
		// Sorted with ProductCompare before returning.
		Collections.sort(list, new ProductCompare());
		return list;
	}

	/**
	 * The k values are compared through their string forms. The result is true only when exactly
	 * one distinct value exists: 1.5 and 1.5 give true, 1.5 and 2.0 give false, and an empty list
	 * gives false.
	 */
	public Boolean kValuesAreTheSame(List<Curve> curves) {
		HashSet<String> set = new HashSet<String>();
		for (Curve curve : curves)
			set.add(String.valueOf(curve.getKValue()));
		return set.size() != 1 ? false : true;
	}

	public List<TechConfiguration> filterByFlowPattern(List<TechConfiguration> configurations, String flowPattern) {
		ArrayList<TechConfiguration> list = new ArrayList<TechConfiguration>();
		for (TechConfiguration sc: configurations)
			if (sc.getFlowPattern().equals(flowPattern))
				list.add(sc);
		return list;
	}

	/**
	 * Configurations without an order length are skipped; the rest need an exact string match.
	 */
	public List<ProductConfiguration> filterByOrderLength(List<ProductConfiguration> productConfigurations, String ol) {
		ArrayList<ProductConfiguration> list = new ArrayList<ProductConfiguration>();
		for (ProductConfiguration p: productConfigurations)
			if ((p.getOrderLength() != null)) 
				if (p.getOrderLength().equals(ol))
					list.add(p);
		return list;
	}

	public List<String> getBoxTypes(List<ProductConfiguration> productConfigurations) {
		// Configurations without a box are skipped, and the names come back sorted.
		HashSet<String> set = new HashSet<String>();
		for (ProductConfiguration p: productConfigurations) {
			PlenumBox box = p.getBox();
			if (box != null) {
				String boxName = box.getName();
				if (!set.contains(boxName))
					set.add(boxName);
			}
		}
		ArrayList<String> list = new ArrayList<String>(set);
		Collections.sort(list);
		return list;
	}

	public Product getProduct(String articleCode) {
		// Returns the first product with exactly this article code, or null.
		Product product = null;
		for (Product p : _products)
			if (p.getArticleCode().equals(articleCode)) {
				product = p;
				break;
			}
		return product;
	}

	/**
	 * Configurations with no rectangular connection size are skipped rather than compared.
	 */
	public List<ProductConfiguration> filterByConnectionSize(List<ProductConfiguration> productConfigurations, String size) {
		ArrayList<ProductConfiguration> list = new ArrayList<ProductConfiguration>();
		for (ProductConfiguration p: productConfigurations)
			if (p.getRectConnectionSize() != null)
				if (p.getRectConnectionSize().equals(size))
					list.add(p);
		return list;
	}

	public List<ProductConfiguration> filterByArticleName(List<ProductConfiguration> productConfigurations, String article) {
		ArrayList<ProductConfiguration> list = new ArrayList<ProductConfiguration>();
		for (ProductConfiguration p: productConfigurations)
			if (p.getArticleName().equals(article))
				list.add(p);
		return list;
	}

	public List<ProductConfiguration> filterByModel(List<ProductConfiguration> productConfigurations, String model) {
		ArrayList<ProductConfiguration> list = new ArrayList<ProductConfiguration>();
		for (ProductConfiguration p: productConfigurations)
			if (p.getModel() != null)
				if (p.getModel().equals(model))
					list.add(p);
		return list;
	}

	public List<TechConfiguration> filterByDuctConnection(List<TechConfiguration> configurations, String ductConnection) {
		ArrayList<TechConfiguration> list = new ArrayList<TechConfiguration>();
		for (TechConfiguration sc: configurations)
			if (sc.getDuctConnection().equals(ductConnection))
				list.add(sc);
		return list;
	}

	/**
	 * The box and its name are both checked for null before comparing, so configurations without
	 * them never match.
	 */
	public List<ProductConfiguration> filterByBoxName(List<ProductConfiguration> productConfigurations, String boxName) {
		ArrayList<ProductConfiguration> list = new ArrayList<ProductConfiguration>();
		for (ProductConfiguration p: productConfigurations) {
			PlenumBox box = p.getBox();
			if (box != null)
				if (box.getName() != null)
					if (box.getName().equals(boxName))
						list.add(p);
		}
		return list;
	}

	/**
	 * Matches the int diameter exactly.
	 */
	public List<ProductConfiguration> filterByDuctConnectionDiameter(List<ProductConfiguration> productConfigurations, int connectionDiameter) {
		ArrayList<ProductConfiguration> list = new ArrayList<ProductConfiguration>();
		for (ProductConfiguration p: productConfigurations)
			if (p.getDuctConnectionDiameter() == connectionDiameter)
				list.add(p);
		return list;
	}

	public List<TechConfiguration> filterByLaminar(List<TechConfiguration> configurations, String laminar) {
		ArrayList<TechConfiguration> list = new ArrayList<TechConfiguration>();
		for (TechConfiguration sc: configurations)
			if (sc.getLaminar().equals(laminar))
				list.add(sc);
		return list;
	}

	public List<TechConfiguration> filterBySystemType(List<TechConfiguration> configurations, String systemType) {
		ArrayList<TechConfiguration> list = new ArrayList<TechConfiguration>();
		for (TechConfiguration sc: configurations)
			if (sc.getSystemType().equals(systemType))
				list.add(sc);
		return list;
	}

	public Curve getCurve(List<Curve> curves, String position) {
		// Returns the first curve whose position string equals position, or null.
		Curve curve = null;
		for (Curve c : curves)
			if (c.getPosition().equals(position)) {
				curve = c;
				break;
			}
		return curve;
	}

	public List<String> getCurvePositions(List<Curve> curves) {
		Integer pos;
		// Positions are parsed to integers so that the TreeSet orders them by number: "10", "2",
		// "2" give ["2", "10"], where a string sort would put "10" first. Empty positions are
		// skipped. A non-numeric position throws NumberFormatException, and a value such as "02"
		// comes back as "2".
		SortedSet<Integer> set = new TreeSet<Integer>();
		for (Curve c : curves)
			if (!c.getPosition().equals("")) { 
				pos = Integer.parseInt(c.getPosition());
				if (!set.contains(pos))
					set.add(pos);
			}
		ArrayList<String> list = new ArrayList<String>();
		for (int p : set)
			list.add(String.valueOf(p));
		return list;
	}

	public List<String> getArticleNames(List<ProductConfiguration> productConfigurations) {
		// Null and empty names are skipped, and the result comes in no set order.
		HashSet<String> set = new HashSet<String>();
		for (ProductConfiguration p: productConfigurations) {
			String name = p.getArticleName();
			if (name != null &&  !name.equals(""))
				if (!set.contains(name)) 
					set.add(name);
		}
		return new ArrayList<String>(set);
	}

	public List<String> getOrderLengths(List<ProductConfiguration> productConfigurations) {
		// Order lengths are parsed to integers so they sort by number: "1200" and "600" give
		// ["600", "1200"]. Empty and null values are skipped, and a non-numeric one throws
		// NumberFormatException.
		HashSet<Integer> set = new HashSet<Integer>();
		for (ProductConfiguration p: productConfigurations) {
			String ol = p.getOrderLength();
			if (ol != null && !ol.equals("")) 
				if (!set.contains(ol)) 
					set.add(Integer.parseInt(ol));
		}
		ArrayList<Integer> list = new ArrayList<Integer>(set);
		Collections.sort(list);
		ArrayList<String> resultList = Utils.toStringList(list);
		return resultList;
	}

	public ArrayList<String> getProductCategories(ArrayList<Product> products) {
		// Distinct categories in alphabetical order.
		HashSet<String> map = new HashSet<String>();
		for (Product f: products)
			if (!map.contains(f.getCategory()))
				map.add(f.getCategory());
		ArrayList<String> list = new ArrayList<String>(map);
		Collections.sort(list);
		return list;
	}

	public List<Integer> getDuctConnectionDiameters(List<ProductConfiguration> productConfigurations) {
		HashSet<Integer> set = new HashSet<Integer>();
		for (ProductConfiguration p: productConfigurations)
			if (!set.contains(p.getDuctConnectionDiameter()))
				set.add(p.getDuctConnectionDiameter());
		ArrayList<Integer> list = new ArrayList<Integer>(set);
		Collections.sort(list);
		return list;
	}

	public List<String> getDuctConnections(List<TechConfiguration> configurations) {
		// Distinct duct connections, unsorted.
		HashSet<String> set = new HashSet<String>();
		for (TechConfiguration soundConfiguration: configurations)
			if (!set.contains(soundConfiguration.getDuctConnection()))
				set.add(soundConfiguration.getDuctConnection());
		return new ArrayList<String>(set);
	}

	public List<String> getConnectionSizes(List<ProductConfiguration> productConfigurations) {
		HashSet<String> set = new HashSet<String>();
		for (ProductConfiguration p: productConfigurations)
			if (p.getRectConnectionSize() != null && 
					!p.getRectConnectionSize().equals("") &&
					!set.contains(p.getRectConnectionSize()))
				set.add(p.getRectConnectionSize());
		return new ArrayList<String>(set);
	}

	public List<String> getSystemTypes(List<TechConfiguration> configurations) {
		// Distinct system types, unsorted.
		HashSet<String> set = new HashSet<String>();
		for (TechConfiguration soundConfiguration: configurations)
			if (!set.contains(soundConfiguration.getSystemType()))
				set.add(soundConfiguration.getSystemType());
		return new ArrayList<String>(set);
	}

	public ArrayList<String> getModels(List<ProductConfiguration> productConfigurations) {
		// Null models are skipped, and the rest are sorted alphabetically.
		HashSet<String> map = new HashSet<String>();
		for (ProductConfiguration p: productConfigurations)
			if ((p.getModel() != null) && (!map.contains(p.getModel())))
				map.add(p.getModel());
		ArrayList<String> list = new ArrayList<String>(map);
		Collections.sort(list);
		return list;
	}

	public List<String> getFlowPatterns(List<TechConfiguration> techConfigurations) {
		// Distinct flow patterns, unsorted.
		HashSet<String> set = new HashSet<String>();
		for (TechConfiguration soundConfiguration: techConfigurations)
			if (!set.contains(soundConfiguration.getFlowPattern()))
				set.add(soundConfiguration.getFlowPattern());
		return new ArrayList<String>(set);
	}

	public List<String> getLaminars(List<TechConfiguration> configurations) {
		HashSet<String> set = new HashSet<String>();
		for (TechConfiguration soundConfiguration: configurations)
			if (!set.contains(soundConfiguration.getLaminar())) 
				set.add(soundConfiguration.getLaminar());
		ArrayList<String> list = new ArrayList<String>(set);
		// Numeric values are sorted by number, others alphabetically
		if (MathUtils.isNumeric(list)) {
			// With "10" and "5", a string sort would give ["10", "5"], while the integer round
			// trip gives ["5", "10"].
			ArrayList<Integer> intList = Utils.toIntegerList(list);
			Collections.sort(intList);
			list = Utils.toStringList(intList);
		}
		else Collections.sort(list);
		return list;
	}

}
