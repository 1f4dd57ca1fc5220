package fr.ixneria.jk.soclebatch.spring.item.writer;

import java.io.Writer;

import javanet.staxutils.IndentingXMLEventWriter;

import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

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
		return new IndentingXMLEventWriter(super.createXmlEventWriter(pOutputFactory, pWriter));
	}
}
