/*
 * Parses a product XML file with a SAX handler, then turns each product configuration into a typed
 * part: a bend, connector, T-piece or duct. loadFile opens the stream, parses without validation,
 * and calls createParts only after the parse succeeds. It then logs one event whose parameters
 * hold the last error message, or nothing on success. The products and parts lists are replaced on
 * each successful load and otherwise keep their previous values, which are null before any load.
 */
package com.valreria.venttools.model;

import com.valreria.venttools.Misc.FlurryHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ProductBuilder
{
    /**
     * Substrings that getObjType looks for in a configuration's object class. They are checked in
     * the order bend, connector, tee, duct.
     */
    private final String SEARCH_WORD_BENDS = "Bend";
    private final String SEARCH_WORD_CONNECTORS ="Connector";
    private final String SEARCH_WORD_TPIECES = "Tee";
    private final String SEARCH_WORD_DUCTS = "VCircStraight";

    private final String TAG = "XmlReader";
    /**
     * Taken from the handler after a successful parse, and stays 0 until then.
     */
    public int DbVersion;
    private List<ProductConfiguration> _prodConfigs;
    private List<Product> _products;
    private SaxHandler saxHandler;

    public ProductBuilder()
    {
        saxHandler = createSaxHandler();

    }

    private SaxHandler createSaxHandler()
    {
        // One handler is made per builder and reused by every call to loadFile.
        return new SaxHandlerV2();
    }

    public void loadFile(File file)
    {
        // Every failure writes the same key, so a later error, such as one on close, replaces an
        // earlier message.
        Map<String, String> eParams = new HashMap<String, String>() ;

        FileInputStream fileStream = null;
        try
        {
            fileStream = new FileInputStream(file);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            try
            {
                // Turns off both kinds of external entity so the parser does not load outside
                // content named in the file. A parser that rejects these features is used as is.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception ignored)
            {
                // the parser doesn't support these features
            }
            SAXParser parser = factory.newSAXParser();

            parser.parse(fileStream, saxHandler);

            // Runs only when parse returns normally; any exception skips straight to the matching
            // catch.
            createParts(saxHandler);
        }
        catch(IOException exception)
        {
            exception.printStackTrace();
            eParams.put("Exception", exception.getMessage());
        }
        catch(SAXException exception)
        {
            exception.printStackTrace();
            eParams.put("Exception", exception.getMessage());
        }
        catch(ParserConfigurationException exception)
        {
            exception.printStackTrace();
            eParams.put("Exception", exception.getMessage());
        }
        catch (Exception e){
            e.printStackTrace();
            eParams.put("Exception", e.getMessage());
        }
        finally
        {
            if (fileStream != null)
            {
                try
                {
                    fileStream.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                    eParams.put("Exception", ex.getMessage());
                }
            }
        }

        // Logged on every call; on success the map is empty.
        FlurryHelper.logEvent("ProductBuilder->loadFile", eParams);
    }

    private void createParts(SaxHandler handler)
    {
        // The parts list is rebuilt from scratch, so parts from an earlier load are discarded.
        _prodConfigs = new ArrayList<ProductConfiguration>();

        _products = handler.getProducts();
        DbVersion = handler.DbVersion;

        for (Product product : _products)
        {
            for (ProductConfiguration productConfiguration : product.getProductConfigurations())
            {
                ProductConfiguration newProdConfig = null;

                // Returns -1 for an unknown or null class, which matches no branch and leaves
                // newProdConfig null, so that configuration is skipped.
                int objType = getObjType(productConfiguration.getObjectClass());

                if (objType == 2) // TPiece
                {
                    // A missing dimension key arrives as -1 from getDimension rather than failing.
                    TPiece tPiece = new TPiece(
                            product,
                            productConfiguration.getDimension("Plate.Angle"),
                            productConfiguration.getDimension("Plate.Length1"),
                            productConfiguration.getDimension("Plate.Length3"),
                            productConfiguration.getDimension("Plate.ConnectionDiameter1"),
                            productConfiguration.getDimension("Plate.ConnectionDiameter3")
                    );

                    newProdConfig = tPiece;

                }
                else if (objType == 3) // Duct
                {
                    // Ducts are built with length 0, since they have no fixed length.
                    Duct duct = new Duct(
                            product,
                            productConfiguration.getDimension("Plate.ConnectionDiameter1"),0
                    );

                    newProdConfig = duct;
                }
                else if (objType == 1) // Connector
                {
                    Connector connector = new Connector(
                            product,
                            productConfiguration.getDimension("Plate.ConnectionDiameter1"),
                            productConfiguration.getDimension("Plate.Length1")
                    );


                    newProdConfig = connector;
                }
                else if (objType == 0) // Bend
                {
                    Bend.RadiusType radiusType;
                    String radius = product.getRadiusType();
                    Bend.EndType endTypeEnum;

                    // The continue skips this configuration but keeps looping over the product's
                    // others.
                    if(radius == null)
                        continue;
                    else if(radius.toLowerCase().equals("standard"))
                        radiusType = Bend.RadiusType.Standard;
                    else if(radius.toLowerCase().equals("short"))
                        radiusType = Bend.RadiusType.Short;
                    else if(radius.toLowerCase().equals("long"))
                        radiusType = Bend.RadiusType.Long;
                    else
                        continue;

                    String endType = product.getEndType();

                    if(endType == null)
                        continue;
                    else if(endType.toLowerCase().equals("female"))
                        endTypeEnum = Bend.EndType.Female;
                    else if(endType.toLowerCase().equals("male"))
                        endTypeEnum = Bend.EndType.Male;
                    else
                        continue;

                    // Diameter comes from the configuration's duct connection diameter, not from a
                    // Plate dimension as the other part types use.
                    Bend bend = new Bend(
                            product,
                            productConfiguration.getDuctConnectionDiameter(),
                            productConfiguration.getDimension("Plate.Length1"),
                            productConfiguration.getDimension("Plate.Angle"),
                            radiusType,
                            endTypeEnum
                    );

                    newProdConfig = bend;
                }

                if (newProdConfig != null)
                    _prodConfigs.add(newProdConfig);
            }
        }
    }

    // TODO map this to the appropriate object class... In some cases additional properties
    // have to be added as well to match the info from the database content file
    private int getObjType(String objClass)
    {
        // Order matters: a class containing both "Bend" and "Tee" is classed as a bend (0).
        // "VCircStraight" is reached only when no earlier word matches.
        int retVal = -1;

        if (objClass != null)
        {
            if (objClass.contains(this.SEARCH_WORD_BENDS))
                retVal = 0;
            else if (objClass.contains(this.SEARCH_WORD_CONNECTORS))
                retVal = 1;
            else if (objClass.contains(this.SEARCH_WORD_TPIECES))
                retVal = 2;
            else if (objClass.contains(this.SEARCH_WORD_DUCTS))
                retVal = 3;
        }

        return retVal;
    }

    public List<Product> getProducts()
    {
        return _products;
    }

    public List<ProductConfiguration> getProductConfigurations()
    {
        return _prodConfigs;
    }
}
