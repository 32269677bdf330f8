package net.calroza.metrobel.utils;

import java.util.regex.Pattern;

/**
 * Static checks for DNI, NIE and entity NIF strings. Every public check returns false on null.
 * Input is upper-cased before matching, but not trimmed, so surrounding spaces make it fail.
 */
public class DniNifUtils {

	/**
	 * Return codes of getTipoDocumentoValido; it returns only these four values.
	 */
	public static final int DNI = 1;
	public static final int NIE = 6;
	public static final int CIF = 9;
	public static final int TYPO_INVALIDO = -1;

	/**
	 * Pieces concatenated into full-match patterns, so each check also fixes the total length at 9
	 * characters.
	 */
	private static final String NUMEROS_LEN_8_REGEX = "[0-9]{8}";
	private static final String NUMEROS_LEN_7_REGEX = "[0-9]{7}";
	/**
	 * Indexed by number % 23, so it must hold exactly these 23 letters in this order, and the
	 * regex below must list the same set.
	 */
	private static final String CARACTER_CONTROL_PERSONA_FISICA = "TRWAGMYFPDXBNJZSQVHLCKE";
	private static final String CARACTER_CONTROL_PERSONA_FISICA_REGEX = "[TRWAGMYFPDXBNJZSQVHLCKE]";
	private static final String CARACTER_CONTROL_ENT_JUR_GR_1_REGEX = "[0-9]";
	/**
	 * Indexed by check value minus 1, so 1 gives 'A' and 10 gives 'J'.
	 */
	private static final String CARACTER_CONTROL_ENT_JUR_GR_2_3_4_5 = "ABCDEFGHIJ";
	private static final String CARACTER_CONTROL_ENT_JUR_GR_2_3_4_5_REGEX = "[A-J]";
	/**
	 * A letter's position here (0, 1 or 2) replaces it to build the number for the mod-23 check.
	 */
	private static final String LETRA_NIE = "XYZ";
	private static final String LETRA_NIE_REGEX = "[XYZ]";
	/**
	 * First letters whose control character is a digit; this decides which comparison the entity
	 * checksum makes.
	 */
	private static final String LETRA_ENT_JUR_GR_1_REGEX = "[ABCDEFGJUVH]";
	/**
	 * First letters whose control character is a letter from CARACTER_CONTROL_ENT_JUR_GR_2_3_4_5.
	 */
	private static final String LETRA_ENT_JUR_GR_2_3_4_5_REGEX = "[NWPQRS]";
	private static final String LETRA_SOCIEDAD_ANONIMA = "A";
	private static final String LETRA_SOCIEDAD_RESP_LIMITADA = "B";
	private static final String LETRA_SOCIEDAD_COLECTIVA = "C";
	private static final String LETRA_SOCIEDAD_COMANDITARIA = "D";
	private static final String LETRA_COM_BIENES_HERE_YACENTES = "E";
	private static final String LETRA_SOCIEDAD_COOPERATIVA = "F";
	private static final String LETRA_ASOCIACION = "G";
	private static final String LETRA_COMUNIDAD_PROPIETARIOS = "H";
	private static final String LETRA_SOCIEDAD_CIVIL = "J";
	private static final String LETRA_UNION_TEMPORAL_EMPRESAS = "U";
	private static final String LETRA_OTRO_TIPO_NO_DEFINIDO = "V";
	private static final String LETRA_ENT_JUR_POST_EXTRANJERA = "N";
	private static final String LETRA_EST_PERM_ENT_EXTRANJERA = "W";
	private static final String LETRA_CORPORACION_LOCAL = "P";
	private static final String LETRA_ORGANISMO_PUBLICO = "Q";
	private static final String LETRA_CONG_INST_RELIGIOSA = "R";
	private static final String LETRA_ADMON_ESTADO_O_AUTONOMICA = "S";

	/**
	 * 
	 * Lógica para Tipo de Documento. Regex y validador de Check
	 * 
	 * */

	public static int getTipoDocumentoValido(String pDoc) {
		// Vamos a ver si es DNI
		if (isDniValido(pDoc))
			return DNI;
		// Si no es DNI, vamos a ver si es NIE
		if (isNieValido(pDoc))
			return NIE;
		// Si no es NIE, vamos a ver si es Ent Jur (NIF)
		if (isNifEntidadJuridicaValido(pDoc))
			return CIF;

		// Reached for null and for anything no check accepts. The three formats start with
		// different characters (digit, X/Y/Z, entity letter), so the order of the checks does not
		// change the result.
		return TYPO_INVALIDO;
	}

	/**
	 * Lógica para DNI: 8 dígitos seguidos de una letra de control
	 * (T R W A G M Y F P D X B N J Z S Q V H L C K E)
	 */

	/* caracter de control para persona física */

	private static boolean isCaracterControlPersonaFisicaValido(String pDoc) {
		// seleccionamos los 8 dígitos del doc para el número
		String DocDig8 = pDoc.substring(0, 8);
		// comvertimos a integer el DocDig8
		Integer NumDdoc = Integer.valueOf(DocDig8);
		// obtenemos la letra que corresponde
		char caracterControl = CARACTER_CONTROL_PERSONA_FISICA
				.charAt(NumDdoc % 23);
		// Obtenemos el caracter Control y si coinciden esta ok
		if (pDoc.charAt(8) == caracterControl)
			return true;
		else
			return false;
	}

	/* DNI */
	public static boolean isDniValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(NUMEROS_LEN_8_REGEX
				+ CARACTER_CONTROL_PERSONA_FISICA_REGEX).matcher(
				pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlPersonaFisicaValido(pDoc.toUpperCase()))
			return false;

		// Valid means 8 digits plus the letter at index number % 23. For example, 12345678 % 23 =
		// 14 gives 'Z', so "12345678Z" passes, and so does "12345678z".
		return true;
	}

	/**
	 * Lógica para NIE de X-Y-Z*
	 */

	/* NIE */
	public static boolean isNieValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(
				LETRA_NIE_REGEX + NUMEROS_LEN_7_REGEX
						+ CARACTER_CONTROL_PERSONA_FISICA_REGEX).matcher(
				pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido - hack - sustituir X-Y-Z, por 0-1-2
		// Obtenemos string con formato DNI, mismo Caracter de Control
		String DNIString = LETRA_NIE.indexOf(pDoc.toUpperCase().substring(0, 1))
				+ pDoc.toUpperCase().substring(1);
		// The first letter is already known to be X, Y or Z, so indexOf is 0 to 2 and the result
		// is 9 characters in DNI layout. For example, X1234567 becomes 01234567, and 1234567 % 23
		// = 19 gives 'L'.
		if (!isCaracterControlPersonaFisicaValido(DNIString)) {
			return false;
		}

		return true;
	}

	/**
	 * Lógica para Entidades Jurídicas: letra de tipo de entidad, 7 dígitos y
	 * un carácter de control (dígito para el grupo 1, letra A-J para los
	 * grupos 2 a 5).
	 */

	/* Validadores */

	/* NIF General */
	public static boolean isNifEntidadJuridicaValido(String pDoc) {
		// Entidades Jurídicas Nacionales comunes
		if (isNifEntJurNacionalValido(pDoc))
			return true;
		// Entidades Jurídicas Extrajeras
		if (isNifEntJurExtranjeraValido(pDoc))
			return true;
		// Grupo B
		if (isNifCorporacionLocalValido(pDoc))
			return true;
		// Grupo C
		if (isNifGrupoOrganismosPublicosValido(pDoc))
			return true;
		// Grupo D
		if (isNifAdmonEstadoOAutonomicaValido(pDoc))
			return true;

		// Each group check begins with a distinct first letter, so at most one of them can match;
		// null falls through to here.
		return false;
	}

	/* caracter de control para personas jurídicas (longitud 9) */
	private static boolean isCaracterControlEntidadJuridicaValido(String pDoc) {
		// Stays false if the first letter is in neither group; the public callers prevent that
		// through their regex.
		boolean esValido = false;
		// Validamos caracter de control + regex
		String doc1 = pDoc.substring(1, 8);
		// The sum is taken over the 7 digits at positions 1 to 7; the type letter and the control
		// character are left out.
		Integer sumaC = new Integer(0);
		// Desde 1, tomando el segundo caracter, se toman en pasos de 2 para
		// posiciones del array pares seleccionamos los d2,d4,d6
		for (int pares = 1; pares < doc1.length(); pares += 2) {
			// Adds the digits at indexes 1, 3 and 5 of the seven as they are.
			sumaC += Integer.parseInt(doc1.substring(pares, pares + 1));
		}
		// Seleccionamos impares en pares posición 0,2,4,6
		for (int impares = 0; impares < doc1.length(); impares += 2) {

			// multiplicamos el dígito por 2 y lo pasamos a string
			String doubleDig = Integer.toString(Integer.parseInt(doc1
					.substring(impares, impares + 1)) * 2);

			// Ahora descomponemos ese resultado y le sumamos a lo que llevamos
			// de sumaC
			for (int i = 0; i < doubleDig.length(); i++) {
				// Digits at indexes 0, 2, 4 and 6 are doubled and their digits summed, e.g. 7
				// gives 14, which adds 1 + 4 = 5.
				sumaC += Integer.parseInt(doubleDig.substring(i, i + 1));
			}
		}
		// obtenemos el dígito de control; si sale 10 se usa el 0
		Integer doc2_control_0_J = 10 - sumaC % 10;
		// sumaC % 10 is 0 to 9, so this value is 1 to 10 and the substring index below stays
		// within A-J. Worked example for 1234567: 2+4+6 = 12; doubling gives 2, 6, 10, 14, whose
		// digits sum to 14; the total is 26, and 10 - 6 = 4, giving digit '4' or letter 'D'.
		String doc2_control = (doc2_control_0_J == 10 ? "0" : doc2_control_0_J
				.toString());
		// obtenemos la letra de control correspondiente
		String doc3_control = CARACTER_CONTROL_ENT_JUR_GR_2_3_4_5
				.substring((doc2_control_0_J - 1),
						(doc2_control_0_J - 1) + 1);
		// Obtenemos el caracter de control del documento
		String idFromLic = pDoc.substring(8, 9);
		// Vamos a ver que LETRA/GRUPO es
		String controlLetraGrupo = pDoc.substring(0, 1);

		// Desde aquí se diferencían los caracteres de control
		if (Pattern.compile(LETRA_ENT_JUR_GR_1_REGEX)
				.matcher(controlLetraGrupo).matches()) {
			// Digit-control types compare against the digit, so "A12345674" passes.
			if (idFromLic.charAt(0) == doc2_control.charAt(0))
				esValido = true;
		}
		// Letter-control types compare against the letter, so "P1234567D" passes.
		if (Pattern.compile(LETRA_ENT_JUR_GR_2_3_4_5_REGEX)
				.matcher(controlLetraGrupo).matches()) {
			if (idFromLic.charAt(0) == doc3_control.charAt(0))
				esValido = true;
		}

		// Callers have already restricted the control character to a digit or a letter A-J through
		// the regex, so only one of the two comparisons can succeed.
		return esValido;
	}

	/* Tipos de entidades jurídicas nacionales */

	/* Sociedad Anónima (S.A) */
	public static boolean isNifSociedadAnonimaValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(
				LETRA_SOCIEDAD_ANONIMA + NUMEROS_LEN_7_REGEX + CARACTER_CONTROL_ENT_JUR_GR_1_REGEX)
				.matcher(pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		// For the digit-control types the regex rejects a letter control character before any
		// checksum is computed.
		return true;
	}

	/* Sociedad de Responsabilidad Limitada (S.R.L) */
	public static boolean isNifSociedadRespLimitadaValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern
				.compile(
						LETRA_SOCIEDAD_RESP_LIMITADA + NUMEROS_LEN_7_REGEX
								+ CARACTER_CONTROL_ENT_JUR_GR_1_REGEX)
				.matcher(pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Sociedad Colectiva */
	public static boolean isNifSociedadColectivaValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern
				.compile(
						LETRA_SOCIEDAD_COLECTIVA + NUMEROS_LEN_7_REGEX
								+ CARACTER_CONTROL_ENT_JUR_GR_1_REGEX)
				.matcher(pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Sociedad Comanditaria */
	public static boolean isNifSociedadComanditariaValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern
				.compile(
						LETRA_SOCIEDAD_COMANDITARIA + NUMEROS_LEN_7_REGEX
								+ CARACTER_CONTROL_ENT_JUR_GR_1_REGEX)
				.matcher(pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Comunidad de Bienes y Herencias Yacentes */
	public static boolean isNifComBienesHereYacentesValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern
				.compile(
						LETRA_COM_BIENES_HERE_YACENTES + NUMEROS_LEN_7_REGEX
								+ CARACTER_CONTROL_ENT_JUR_GR_1_REGEX)
				.matcher(pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Sociedad Cooperativa */
	public static boolean isNifSociedadCooperativaValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern
				.compile(
						LETRA_SOCIEDAD_COOPERATIVA + NUMEROS_LEN_7_REGEX
								+ CARACTER_CONTROL_ENT_JUR_GR_1_REGEX)
				.matcher(pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Asociación */
	public static boolean isNifAsociacionValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern
				.compile(
						LETRA_ASOCIACION + NUMEROS_LEN_7_REGEX
								+ CARACTER_CONTROL_ENT_JUR_GR_1_REGEX)
				.matcher(pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Sociedad Civil */
	public static boolean isNifSociedadCivilValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern
				.compile(
						LETRA_SOCIEDAD_CIVIL + NUMEROS_LEN_7_REGEX
								+ CARACTER_CONTROL_ENT_JUR_GR_1_REGEX)
				.matcher(pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Unión Temporal de Empresas*/
	public static boolean isNifUnionTemporalEmpresasValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(
				LETRA_UNION_TEMPORAL_EMPRESAS + NUMEROS_LEN_7_REGEX
						+ CARACTER_CONTROL_ENT_JUR_GR_1_REGEX).matcher(pDoc.toUpperCase())
				.matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Otro tipo */
	public static boolean isNifOtroTipoNoDefinidoValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern
				.compile(
						LETRA_OTRO_TIPO_NO_DEFINIDO + NUMEROS_LEN_7_REGEX
								+ CARACTER_CONTROL_ENT_JUR_GR_1_REGEX)
				.matcher(pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Comunidad de propietarios de bienes de régimen horizontal */
	public static boolean isNifComunidadPropietariosValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(
				LETRA_COMUNIDAD_PROPIETARIOS + NUMEROS_LEN_7_REGEX
						+ CARACTER_CONTROL_ENT_JUR_GR_1_REGEX).matcher(pDoc.toUpperCase())
				.matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Entidades Jurídicas Nacionales comunes */
	public static boolean isNifEntJurNacionalValido(String pDoc) {
		// S.A.
		if (isNifSociedadAnonimaValido(pDoc))
			return true;
		// S.L.
		if (isNifSociedadRespLimitadaValido(pDoc))
			return true;
		// Sociedad Colectiva
		if (isNifSociedadColectivaValido(pDoc))
			return true;
		// Sociedad Comanditaria
		if (isNifSociedadComanditariaValido(pDoc))
			return true;
		// Comunidad de bienes y herencias yacentes
		if (isNifComBienesHereYacentesValido(pDoc))
			return true;
		// Sociedad cooperativa
		if (isNifSociedadCooperativaValido(pDoc))
			return true;
		// Asociación
		if (isNifAsociacionValido(pDoc))
			return true;
		// Sociedad civil
		if (isNifSociedadCivilValido(pDoc))
			return true;
		// UNION TEMPORAL DE EMPRESAS (UTE)
		if (isNifUnionTemporalEmpresasValido(pDoc))
			return true;
		// OTRO TIPO
		if (isNifOtroTipoNoDefinidoValido(pDoc))
			return true;
		// COMUNIDAD DE PROPIETARIOS EN RÉGIMEN HORIZONTAL
		if (isNifComunidadPropietariosValido(pDoc))
			return true;

		// Every branch requires a different first letter, so the order is irrelevant; null ends
		// here as false.
		return false;
	}

	/* Entidades jurídicas extranjeras */

	/* Entidad Jurídica Extranjera */
	public static boolean isNifEntJurPostExtranjeraValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(
				LETRA_ENT_JUR_POST_EXTRANJERA + NUMEROS_LEN_7_REGEX
						+ CARACTER_CONTROL_ENT_JUR_GR_2_3_4_5_REGEX).matcher(
				pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		// N and W accept only a letter control from A-J; a digit there fails the regex.
		return true;
	}

	/* Establecimiento permanente de entidad extranjera */
	public static boolean isNifEstPermEntExtranjeraValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(
				LETRA_EST_PERM_ENT_EXTRANJERA + NUMEROS_LEN_7_REGEX
						+ CARACTER_CONTROL_ENT_JUR_GR_2_3_4_5_REGEX).matcher(
				pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Entidades Jurídicas Extrajeras comunes */
	public static boolean isNifEntJurExtranjeraValido(String pDoc) {
		// Entidad Jurídica Extranjera
		if (isNifEntJurPostExtranjeraValido(pDoc))
			return true;
		// Establecimiento permanente de entidad extranjera
		if (isNifEstPermEntExtranjeraValido(pDoc))
			return true;

		// Null reaches here as false through both sub-checks.
		return false;
	}

	/*
	 * Entidades Jurídicas Grupos B - C - D (Organismos Autonomicos, etc)
	 */

	/* P Corporación Local */
	public static boolean isNifCorporacionLocalValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(
				LETRA_CORPORACION_LOCAL + NUMEROS_LEN_7_REGEX
						+ CARACTER_CONTROL_ENT_JUR_GR_2_3_4_5_REGEX).matcher(
				pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Q Organismos públicos */
	public static boolean isNifOrganismoPublicoValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(
				LETRA_ORGANISMO_PUBLICO + NUMEROS_LEN_7_REGEX
						+ CARACTER_CONTROL_ENT_JUR_GR_2_3_4_5_REGEX).matcher(
				pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* R Congregaciones e instituciones religiosas */
	public static boolean isNifCongInstReligiosaValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(
				LETRA_CONG_INST_RELIGIOSA + NUMEROS_LEN_7_REGEX
						+ CARACTER_CONTROL_ENT_JUR_GR_2_3_4_5_REGEX).matcher(
				pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		return true;
	}

	/* Grupos de Entidades Jurídicas de Organismos Públicos*/
	public static boolean isNifGrupoOrganismosPublicosValido(String pDoc) {
		// Organismos públicos
		if (isNifOrganismoPublicoValido(pDoc))
			return true;
		// Congregaciones
		if (isNifCongInstReligiosaValido(pDoc))
			return true;

		// Q and R both take a letter control and share the same checksum.
		return false;
	}

	/* S Administración general del Estado o Autonómica*/
	public static boolean isNifAdmonEstadoOAutonomicaValido(String pDoc) {
		// valor nulo
		if (pDoc == null)
			return false;
		// tiene un formato correcto y letras mayus
		if (!Pattern.compile(
				LETRA_ADMON_ESTADO_O_AUTONOMICA + NUMEROS_LEN_7_REGEX
						+ CARACTER_CONTROL_ENT_JUR_GR_2_3_4_5_REGEX).matcher(
				pDoc.toUpperCase()).matches())
			return false;
		// Caracter de control valido
		if (!isCaracterControlEntidadJuridicaValido(pDoc.toUpperCase()))
			return false;

		// Like P, Q, R, N and W, type S is checked against the letter form of the checksum.
		return true;
	}
}
