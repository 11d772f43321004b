package app.ui;

import java.io.IOException;
import java.io.InputStream;

import decode.DataDecoder;
import decode.DecodeOptions;
import engine.DecodedResource;
import resources.ValueResource;
import svg.SvgDocument;
import svg.SvgParseException;
import svg.SvgParser;

public final class SvgStreamDecoder implements DataDecoder {
   @Override
   public final boolean handles(Object source, DecodeOptions options) {
      return true;
   }

   @Override
   public final DecodedResource decode(Object source, int width, int height, DecodeOptions options) throws IOException {
      InputStream stream = (InputStream)source;

      SvgDocument svg;
      try {
         svg = (new SvgParser()).parse(stream);
      } catch (SvgParseException e) {
         throw new IOException("Cannot load SVG from stream", e);
      }

      return new ValueResource(svg);
   }
}
