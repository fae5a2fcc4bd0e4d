/*
 * Builds Product objects from a SAX stream of a catalog whose root carries a version and whose
 * Productserie elements hold Product configurations with Configuration and Sounddata blocks.
 * startElement creates model objects and pushes them on _objectStack, while _elementStack tracks
 * the names of open elements. endElement fills the object on top of the stack from the buffered
 * text of leaf elements, then pops finished objects and attaches them to their parent through
 * per-parent lists held in fields. Those lists are replaced whenever a new parent opens, so
 * nesting order matters. Element names match case-insensitively, and getProducts returns what was
 * collected once parsing ends.
 */
package com.valreria.venttools.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxHandler extends DefaultHandler {
    /**
     * Keyed by product id, so a later Productserie with an id already seen replaces the earlier
     * product.
     */
    protected Map<Integer, Product> _products = new HashMap<Integer, Product>();

    /**
     * Returns a fresh list of the map's values in HashMap iteration order, not document order;
     * changing the list leaves the map unchanged.
     */
    public List<Product> getProducts()
    {
        return new ArrayList<Product>(_products.values());
    }

    /**
     * Set from the root's version attribute; stays 0 if that element never appears.
     */
    public int DbVersion;
    /**
     * Model objects under construction, innermost on top; leaf handlers cast the top entry, so a
     * leaf element under an unexpected parent throws ClassCastException.
     */
    protected Stack<Object> _objectStack = new Stack<Object>();
    /**
     * Names of the currently open elements, innermost on top.
     */
    protected Stack<String> _elementStack = new Stack<String>();
    /**
     * Text of the element being read, cleared at each start tag.
     */
    protected StringBuilder _textContent = new StringBuilder();
    /**
     * These collections belong to the innermost open parent of their kind and are replaced, not
     * cleared, when a new one opens, so objects already given them keep their contents.
     */
    protected List<ProductConfiguration> _prodConfigsForCurrentProduct;
    protected  Map<String, Integer> _dimensionsForCurrentProduct;
    protected List<TechConfiguration> _techConfigsForCurrentProductConfig;
    protected List<Curve> _curvesForCurrentTechConfig;
    /**
     * Used by SaxHandlerV2, which reads boxes; this class never sets it.
     */
    protected PlenumBox _box;
    /**
     * Sounddata values collect in this instance rather than in the stacked configuration; see
     * endElement.
     */
    protected TechConfiguration _tempTechConfig;

    protected String currentElement() {
        return _elementStack.peek();
    }

    /**
     * Returns the name of the element enclosing the current one, or null when only one element is
     * open.
     */
    protected String currentElementParent() {
        return _elementStack.size() < 2 ? null : _elementStack.get(_elementStack.size() - 2);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text node in several chunks. Chunks that are only whitespace, such
        // as indentation between tags, are skipped, while others are appended untrimmed, so "
        // Alpha " keeps its spaces.
        String value = new String(ch, start, length).trim();
        if(value.length() == 0) return;
        _textContent.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        _elementStack.push(qName);
        // Clearing at every start tag means text a parent writes before a child is lost, so only
        // leaf text is read.
        _textContent.setLength(0);

        if(qName.equalsIgnoreCase("Productseries"))
        {
            // Integer.parseInt throws NumberFormatException if the attribute is absent or not
            // numeric, which aborts the parse.
            DbVersion = Integer.parseInt(attributes.getValue("version"));
        }
        else if(qName.equalsIgnoreCase("Productserie")) {

            Product prod = new Product();
            prod.setId(Integer.parseInt(attributes.getValue("id")));
            _objectStack.push(prod);
            // A fresh list per product, filled as each inner Product element closes.
            _prodConfigsForCurrentProduct = new ArrayList<ProductConfiguration>();
        }
        else if(qName.equalsIgnoreCase("Product"))
        {
            // Here a Product element is one configuration of the enclosing Productserie.
            ProductConfiguration productConfig = new ProductConfiguration();
            _objectStack.push(productConfig);
            _techConfigsForCurrentProductConfig = new ArrayList<TechConfiguration>();
            _dimensionsForCurrentProduct = new HashMap<String, Integer>();
        }
        else if(qName.equalsIgnoreCase("Sounddata"))
        {
            // Sounddata is not pushed. Its curves and settings go to these fields, and the
            // Configuration already on the stack supplies flow pattern and duct connection when
            // Sounddata closes.
            _curvesForCurrentTechConfig = new ArrayList<Curve>();
            _tempTechConfig = new TechConfiguration();
        }
        else if(qName.equalsIgnoreCase("Configuration"))
        {
            // This pushed object only gathers Flowpattern and Ductconnection. It is discarded at
            // its end tag, and the configuration actually stored is _tempTechConfig.
            TechConfiguration techConfig = new TechConfiguration();
            _objectStack.push(techConfig);
        }
        else if(qName.equalsIgnoreCase("curve"))
        {
            Curve curve = new Curve();
            _objectStack.push(curve);
        }
    }

    @Override
    public void endElement(String uri, String localName,
                           String qName) throws SAXException {
        // The text is read, and currentElement() still names the closing element, because
        // _elementStack is popped only after the leaf handlers.
        String text = _textContent.toString();

        if(currentElement().equalsIgnoreCase("Catalogchapter"))
        {
            Product product = (Product) _objectStack.peek();
            product.setCategory(text);
        }
        if(currentElement().equalsIgnoreCase("Modelname"))
        {
            Product product = (Product) _objectStack.peek();
            // Keeps the text up to the first space, e.g. "Alpha 160 Pro" becomes "Alpha".
            product.setName(text.split(" ")[0]);
        }
        else if(currentElement().equalsIgnoreCase("Photoimageweb"))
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
        else if(currentElement().equalsIgnoreCase("ProductName"))
        {
            ProductConfiguration productConfig = (ProductConfiguration) _objectStack.peek();
            productConfig.setArticleName(text);
        }
        else if(currentElement().equalsIgnoreCase("Model"))
        {
            ProductConfiguration productConfig = (ProductConfiguration) _objectStack.peek();
            productConfig.setModel(text);
        }
        else if(currentElement().equalsIgnoreCase("BoxType"))
        {
            // BoxType is ignored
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
        else if(currentElement().equalsIgnoreCase("RectConnectionSize"))
        {
            ProductConfiguration productConfig = (ProductConfiguration) _objectStack.peek();
            productConfig.setRectConnectionSize(text);
        }
        else if(currentElement().equalsIgnoreCase("Flowpattern"))
        {
            TechConfiguration techConfig = (TechConfiguration) _objectStack.peek();
            techConfig.FlowPattern = text;
        }
        else if(currentElement().equalsIgnoreCase("Ductconnection"))
        {
            TechConfiguration techConfig = (TechConfiguration) _objectStack.peek();
            techConfig.DuctConnection = text;
        }
        else if(currentElement().equalsIgnoreCase("Systemtype"))
        {
            // These three go to the Sounddata holder, so they are kept only when they appear
            // inside Sounddata.
            _tempTechConfig.SystemType = text;
        }
        else if(currentElement().equalsIgnoreCase("Adjustment"))
        {
            _tempTechConfig.Adjustment = text;
        }
        else if(currentElement().equalsIgnoreCase("Laminar"))
        {
            _tempTechConfig.Laminar = text;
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
                // A bad number is printed and skipped, leaving KValue at its previous value.
                curve.KValue = Double.parseDouble(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(currentElement().equalsIgnoreCase("Length3") && currentElementParent().equalsIgnoreCase("PlateMeasureblock"))
        {
            // Dimensions are stored under a parent-qualified name, e.g. Length3 with text 250
            // inside PlateMeasureblock becomes PlateMeasureblock.Length3 -> 250; the same names
            // under another parent are ignored.
            _dimensionsForCurrentProduct.put("PlateMeasureblock.Length3", Integer.parseInt(text));
        }
        else if(currentElement().equalsIgnoreCase("Length1") && currentElementParent().equalsIgnoreCase("PlateMeasureblock"))
        {
            _dimensionsForCurrentProduct.put("PlateMeasureblock.Length1", Integer.parseInt(text));
        }
        else if(currentElement().equalsIgnoreCase("Angle") && currentElementParent().equalsIgnoreCase("PlateMeasureblock"))
        {
            _dimensionsForCurrentProduct.put("PlateMeasureblock.Angle", Integer.parseInt(text));
        }
        else if(currentElement().equalsIgnoreCase("ConnectionDiameter1") && currentElementParent().equalsIgnoreCase("PlateMeasureblock"))
        {
            _dimensionsForCurrentProduct.put("PlateMeasureblock.ConnectionDiameter1", Integer.parseInt(text));
        }
        else if(currentElement().equalsIgnoreCase("ConnectionDiameter3") && currentElementParent().equalsIgnoreCase("PlateMeasureblock"))
        {
            _dimensionsForCurrentProduct.put("PlateMeasureblock.ConnectionDiameter3", Integer.parseInt(text));
        }

        // From here structural end tags are handled, now that the element itself is closed.
        _elementStack.pop();

        if(qName.equalsIgnoreCase("Productserie"))
        {
            // Objects are popped in reverse order of their pushes, so every nested element must
            // close before the one enclosing it.
            Product product = (Product) _objectStack.pop();
            product.setProductConfigurations(_prodConfigsForCurrentProduct);
            _products.put(product.getId(), product);
        }
        else if(qName.equalsIgnoreCase("Product"))
        {
            ProductConfiguration productConfig = (ProductConfiguration) _objectStack.pop();
            productConfig.setTechConfigurations(_techConfigsForCurrentProductConfig);
            productConfig.setDimensions(_dimensionsForCurrentProduct);
            _prodConfigsForCurrentProduct.add(productConfig);
        }
        else if(qName.equalsIgnoreCase("Sounddata"))
        {
            // Peeks rather than pops, so the enclosing Configuration stays until its own end tag.
            // Its flow pattern and duct connection are copied now, so they must precede Sounddata;
            // a Configuration with several Sounddata blocks yields one tech configuration for
            // each.
            TechConfiguration techConfig = (TechConfiguration)_objectStack.peek();
            _tempTechConfig.Curves = _curvesForCurrentTechConfig;
            _tempTechConfig.FlowPattern = techConfig.FlowPattern;
            _tempTechConfig.DuctConnection = techConfig.DuctConnection;
            _techConfigsForCurrentProductConfig.add(_tempTechConfig);
        }
        else if(qName.equalsIgnoreCase("Configuration"))
        {
            // Dropped; its values reached the list through the Sounddata copy.
            _objectStack.pop();
        }
        else if(qName.equalsIgnoreCase("curve"))
        {
            Curve curve = (Curve) _objectStack.pop();
            // Curves go to the list opened by the latest Sounddata.
            _curvesForCurrentTechConfig.add(curve);
        }
    }

}
