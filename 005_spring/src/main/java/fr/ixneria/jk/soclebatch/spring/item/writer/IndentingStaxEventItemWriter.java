package fr.ixneria.jk.soclebatch.spring.item.writer;

import java.io.Writer;

import javanet.staxutils.IndentingXMLEventWriter;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.springframework.batch.item.xml.StaxEventItemWriter;

/**
 * Writer produisant un fichier XML indente a partir des objets marshalles.<br/>
 * @param <T> objet(s) ecrit(s) par l'item
 */
public class IndentingStaxEventItemWriter<T> extends StaxEventItemWriter<T> {

	/**
	 * Enveloppe le flux d'evenements pour indenter la sortie.
	 */
	@Override
	protected XMLEventWriter createXmlEventWriter(final XMLOutputFactory pOutputFactory, final Writer pWriter)
			throws XMLStreamException {
		return new IndentingXMLEventWriter(super.createXmlEventWriter(pOutputFactory, pWriter)) {
			@Override
			public void add(final XMLEvent pEvent) throws XMLStreamException {
				// Le texte vide que le writer parent ecrit apres la balise racine (pour la fermer avant le flush)
				// n'est pas du contenu : compte comme tel, il supprimerait l'indentation des items.
				if (pEvent.isCharacters() && pEvent.asCharacters().getData().isEmpty()) {
					out.add(pEvent);
				} else {
					super.add(pEvent);
				}
			}
		};
	}

	/**
	 * La balise racine fermante est ecrite par le parent hors du flux d'evenements : passage a la ligne avant.
	 */
	@Override
	protected void endDocument(final XMLEventWriter pWriter) throws XMLStreamException {
		pWriter.add(XMLEventFactory.newInstance().createCharacters(IndentingXMLEventWriter.getLineSeparator()));
		pWriter.flush();
		super.endDocument(pWriter);
	}
}
