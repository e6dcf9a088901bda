/*
 * Reads a metrics XML resource and turns each top-level element other than import into a
 * SourceType. Each one is instantiated from a class imported in the same file under the element's
 * tag name, then loads itself from that element. loadXML opens the stream and hands it, with the
 * URL string, to LoaderHelper. The stream is closed whether or not parsing succeeds.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.support.MetaURLReference;
import oracle.xml.parser.v2.XMLElement;

/**
 * Load metrics source types from XML.
 */
class MetricsLoader
{
        /**
         * Load source types from the given XML file.
         *
         * @throws DXException if the file cannot be read or loaded.
         */
        static List<SourceType> loadXML(MetaURLReference metricsXml)
        {
                return new MetricsLoader().load(metricsXml);
        }

        private MetricsLoader()
        {
        }

        private List<SourceType> load(MetaURLReference metricsXml)
        {
                List<SourceType> loaderList = null;
                try {
                                InputStream inputStream = metricsXml.openInputStream();
                                // The inner try closes the stream after parsing even when load
                                // throws; an IOException from close is itself wrapped.
                                try {
                                        loaderList = load(metricsXml.getURL().toString(), inputStream);
                                } finally {
                                        try {
                                                inputStream.close();
                                        } catch (IOException e) {
                                                throw new DXException(e);
                                        }
                                }
                } catch (IOException | DXException e) {
                        // Every IOException or DXException, including those already wrapped, is
                        // wrapped again in a new DXException.
                        throw new DXException(e);
                }
                assert loaderList != null;
                return loaderList;
        }

        private List<SourceType> load(String metricsUrlName, InputStream inputStream)
        {
                List<SourceType> sourceTypeList = new ArrayList<SourceType>();
                LoaderHelper helper = new LoaderHelper(metricsUrlName, inputStream);
                XMLElement rootElement = helper.load();

                for (XMLElement elem : helper.getChildElements(rootElement)) {
			// file imports have already been loaded, here.
                        if (!elem.getTagName().equals("import")) {
                                // The tag name selects the imported class. For example, an import
                                // of class a.b.Foo is stored under "Foo", so an element named Foo
                                // yields a new Foo.
                                SourceType sourceType = helper.instantiateTypeObject(SourceType.class, elem.getTagName());
                                // The same helper is passed on, so the source type can read
                                // attributes and instantiate classes imported by this file.
                                sourceType.load(helper, elem);
                                sourceTypeList.add(sourceType);
                        }
                }

                // Order follows the elements in the document; a Metrics element with only imports,
                // or no children, yields an empty list.
                return sourceTypeList;
        }
}
