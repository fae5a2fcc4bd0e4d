/*
 * Reads the newer catalog layout with the same stacks, buffer and product map as SaxHandler,
 * replacing both callbacks. Here the root is Products, each Product holds ProductConfig elements,
 * and identifiers and names come from attributes rather than child text. A ProductConfig may carry
 * a Box and a Dimensions block whose Item entries give key-value pairs. TechConfig elements are
 * pushed on the object stack and hold their own settings and Curve children directly, without the
 * Sounddata copy used by the base class. Finished objects are popped at their end tags and
 * attached to the enclosing object.
 */
package com.valreria.venttools.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SaxHandlerV2 extends SaxHandler {

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        _elementStack.push(qName);
        _textContent.setLength(0);

        if(qName.equalsIgnoreCase("Products"))
        {
            // Attribute lookup by name is exact, unlike the element-name checks, so Version must
            // match in case; if it is missing, parseInt throws NumberFormatException.
            DbVersion = Integer.parseInt(attributes.getValue("Version"));
        }
        else if(qName.equalsIgnoreCase("Product")) {
            Product prod = new Product();
            prod.setId(Integer.parseInt(attributes.getValue("Id")));
            // Name and ArticleCode may be null when absent; only Id must parse.
            prod.setName(attributes.getValue("Name"));
            prod.setArticleCode(attributes.getValue("ArticleCode"));
            _objectStack.push(prod);
            _prodConfigsForCurrentProduct = new ArrayList<ProductConfiguration>();
        }
        else if(qName.equalsIgnoreCase("ProductConfig"))
        {
            ProductConfiguration productConfig = new ProductConfiguration();
            productConfig.setArticleName(attributes.getValue("Name"));
            _objectStack.push(productConfig);
            // Cleared for each configuration, so one without a Box element gets null instead of
            // the previous box, and one without Dimensions an empty map of its own.
            _box = null;
            // Each configuration gets its own tech configuration list, attached when ProductConfig
            // closes.
            _dimensionsForCurrentProduct = new HashMap<String, Integer>();
            _techConfigsForCurrentProductConfig = new ArrayList<TechConfiguration>();
        }
        else if(qName.equalsIgnoreCase("Dimensions"))
        {
            // Replaces the map made at ProductConfig, so with two Dimensions blocks only the items
            // of the last one are kept.
            _dimensionsForCurrentProduct = new HashMap<String, Integer>();
        }
        else if(qName.equalsIgnoreCase("Box"))
        {
            // Boxes are built entirely from attributes; the Box end tag adds nothing.
            _box = new PlenumBox();
            _box.setArticleCode(attributes.getValue("ArticleCode"));
            _box.setName(attributes.getValue("Name"));
            _box.setType(attributes.getValue("Type"));
        }
        else if(qName.equalsIgnoreCase("TechConfig"))
        {
            TechConfiguration techConfiguration = new TechConfiguration();
            // The curve list belongs to this TechConfig and is attached when it closes.
            _curvesForCurrentTechConfig = new ArrayList<Curve>();
            _objectStack.push(techConfiguration);
        }
        else if(qName.equalsIgnoreCase("Curve"))
        {
            Curve curve = new Curve();
            _objectStack.push(curve);
        }
        else if(qName.equalsIgnoreCase("Item") && currentElementParent().equalsIgnoreCase("Dimensions"))
        {
            _dimensionsForCurrentProduct.put(attributes.getValue("Key"), Integer.parseInt(attributes.getValue("Value")));
        }
    }

    @Override
    public void endElement(String uri, String localName,
                           String qName) throws SAXException {
        // Read before the element stack is popped, so currentElement() still names the closing
        // element.
        String text = _textContent.toString();

        // Product-level fields cast the top of the object stack to Product, so they must sit
        // inside a Product but outside any ProductConfig.
        if(currentElement().equalsIgnoreCase("Category"))
        {
            Product product = (Product) _objectStack.peek();
            product.setCategory(text);
        }
        else if(currentElement().equalsIgnoreCase("Photo"))
        {
            Product product = (Product) _objectStack.peek();
            product.setImageName(text);
        }
        else if(currentElement().equalsIgnoreCase("RadiusType"))
        {
            Product product = (Product) _objectStack.peek();
            product.setRadiusType(text);
        }
        else if(currentElement().equalsIgnoreCase("EndType"))
        {
            Product product = (Product) _objectStack.peek();
            product.setEndType(text);
        }
        else if(currentElement().equalsIgnoreCase("Model"))
        {
            // Configuration-level fields, read while a ProductConfig is on top of the stack.
            ProductConfiguration productConfig = (ProductConfiguration) _objectStack.peek();
            productConfig.setModel(text);
        }
        else if(currentElement().equalsIgnoreCase("Box"))
        {
            // Box is read from its attributes in startElement
        }
        else if(currentElement().equalsIgnoreCase("ObjectClass"))
        {
            ProductConfiguration productConfig = (ProductConfiguration) _objectStack.peek();
            productConfig.setObjectClass(text);
        }
        else if(currentElement().equalsIgnoreCase("OrderLength"))
        {
            ProductConfiguration productConfig = (ProductConfiguration) _objectStack.peek();
            productConfig.setOrderLength(text);
        }
        else if(currentElement().equalsIgnoreCase("DuctConnectionDiameter"))
        {
            ProductConfiguration productConfig = (ProductConfiguration) _objectStack.peek();
            // Accepts whole numbers only; text such as "160.5" throws NumberFormatException.
            productConfig.setDuctConnectionDiameter(Integer.parseInt(text));
        }
        else if(currentElement().equalsIgnoreCase("RectConnectionSize"))
        {
            ProductConfiguration productConfig = (ProductConfiguration) _objectStack.peek();
            productConfig.setRectConnectionSize(text);
        }
        else if(currentElement().equalsIgnoreCase("FlowPattern"))
        {
            TechConfiguration techConfig = (TechConfiguration) _objectStack.peek();
            techConfig.FlowPattern = text;
        }
        else if(currentElement().equalsIgnoreCase("DuctConnection"))
        {
            TechConfiguration techConfig = (TechConfiguration) _objectStack.peek();
            techConfig.DuctConnection = text;
        }
        else if(currentElement().equalsIgnoreCase("SystemType"))
        {
            TechConfiguration techConfig = (TechConfiguration) _objectStack.peek();
            // Unlike the base class, these settings go straight to the stacked TechConfig.
            techConfig.SystemType = text;
        }
        else if(currentElement().equalsIgnoreCase("Adjustment"))
        {
            TechConfiguration techConfig = (TechConfiguration) _objectStack.peek();
            techConfig.Adjustment = text;
        }
        else if(currentElement().equalsIgnoreCase("Laminar"))
        {
            TechConfiguration techConfig = (TechConfiguration) _objectStack.peek();
            techConfig.Laminar = text;
        }
        else if(currentElement().equalsIgnoreCase("Position"))
        {
            Curve curve = (Curve) _objectStack.peek();
            curve.Position = text;
        }
        else if(currentElement().equalsIgnoreCase("KValue"))
        {
            Curve curve = (Curve) _objectStack.peek();
            try {
                // A parse error is printed, and KValue keeps its previous value.
                curve.KValue = Double.parseDouble(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        _elementStack.pop();

        if(qName.equalsIgnoreCase("Product"))
        {
            // A duplicate Id replaces the earlier product in the map.
            Product product = (Product) _objectStack.pop();
            product.setProductConfigurations(_prodConfigsForCurrentProduct);
            _products.put(product.getId(), product);
        }
        else if(qName.equalsIgnoreCase("ProductConfig"))
        {
            ProductConfiguration productConfig = (ProductConfiguration) _objectStack.pop();
            productConfig.setTechConfigurations(_techConfigsForCurrentProductConfig);
            productConfig.setDimensions(_dimensionsForCurrentProduct);
            // Null when the configuration had no Box, because _box is reset at each ProductConfig.
            productConfig.setBox(_box);
            _prodConfigsForCurrentProduct.add(productConfig);
        }
        else if(qName.equalsIgnoreCase("TechConfig"))
        {
            TechConfiguration techConfig = (TechConfiguration)_objectStack.pop();
            // Attaches the list created when this TechConfig opened, which holds its Curve
            // children.
            techConfig.Curves = _curvesForCurrentTechConfig;
            _techConfigsForCurrentProductConfig.add(techConfig);
        }
        else if(qName.equalsIgnoreCase("Curve"))
        {
            Curve curve = (Curve) _objectStack.pop();
            _curvesForCurrentTechConfig.add(curve);
        }
    }
}
