/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: registration, activation links, login and device sessions, and the
 * account calls of a session (terms, profiles, deactivation).
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.calroza.metrobel.stubserver.Http.Call;
import net.calroza.metrobel.stubserver.Http.Reply;

final class AccountCalls {

    private static final String[] REGISTRATION_FIELDS = {"email", "languageCode", "name", "surname", "password",
            "idNumber", "idNumberType", "mobileNumber", "zipCode"};

    private final ServerState state;

    AccountCalls(ServerState state) {
        this.state = state;
    }

    static String stateMessage(int accountState) {
        switch (accountState) {
            case 410: return "Esta versión de la aplicación ya no está soportada. Actualícela para continuar.";
            case 604: return "Su cuenta está deshabilitada.";
            case 605: return "Su cuenta está bloqueada.";
            case 606: return "Su cuenta ha caducado.";
            default: return "Sus credenciales han caducado.";
        }
    }

    /** GET register/v11/existsRegisteredUser?email= */
    Reply existsRegisteredUser(Call call) {
        UserAccount u = state.user(call.query().get("email"));
        if (u != null && u.accountState == 410) {
            return Reply.error(410, stateMessage(410));
        }
        JsonObject o = new JsonObject();
        o.addProperty("existsRegisteredUser", u != null);
        return Reply.json(200, o);
    }

    /** POST register/v11/frontOfficeUser */
    Reply frontOfficeUser(Call call) {
        for (String field : REGISTRATION_FIELDS) {
            String value = call.str(field);
            if (value == null || value.trim().isEmpty()) {
                return Reply.error(406, "Falta el campo obligatorio: " + field);
            }
        }
        String email = call.str("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error(406, "El correo electrónico no es válido.");
        }
        if (state.user(email) != null) {
            return Reply.error(406, "Ya existe un usuario registrado con el correo electrónico " + email + ".");
        }
        UserAccount u = new UserAccount();
        u.idUser = state.nextUserId();
        u.email = email;
        u.password = call.str("password");
        u.name = call.str("name");
        u.surname = call.str("surname");
        u.idNumber = call.str("idNumber");
        u.idNumberType = call.str("idNumberType");
        u.mobileNumber = call.str("mobileNumber");
        u.zipCode = call.str("zipCode");
        u.languageCode = call.str("languageCode");
        u.notifications.add(notification(1, "Bienvenida", "Gracias por registrarse."));
        state.users.put(ServerState.key(email), u);
        state.newLink(email, "register", "account:" + ServerState.key(email));
        return Reply.success("Le hemos enviado un correo electrónico a " + email + ". Abra el enlace que contiene para activar su cuenta.");
    }

    /** POST fo/login/v11, Basic e-mail:password. */
    Reply login(Call call) {
        UserAccount u = state.user(call.authUser());
        if (u == null || call.authPassword() == null || !call.authPassword().equals(u.password)) {
            return Reply.text(403, "Usuario o contraseña incorrectos.");
        }
        if (u.accountState == 410) {
            return Reply.error(410, stateMessage(410));
        }
        if (u.accountState != 0) {
            return Reply.text(403, stateMessage(u.accountState));
        }
        if (!u.active) {
            return Reply.text(403, "Su cuenta aún no está activada. Abra el enlace que le hemos enviado por correo electrónico.");
        }
        u.sessionCode = UUID.randomUUID().toString();
        JsonObject o = new JsonObject();
        o.addProperty("sessionCode", u.sessionCode);
        return Reply.json(200, o);
    }

    /** POST session/v11/demandNewAppSession: the session becomes active when its e-mailed link is opened. */
    Reply demandNewAppSession(Call call) {
        UserAccount u = state.user(call.str("email"));
        if (u == null) {
            return Reply.error(406, "No existe ningún usuario registrado con ese correo electrónico.");
        }
        if (u.accountState == 410) {
            return Reply.error(410, stateMessage(410));
        }
        if (u.accountState != 0) {
            return Reply.error(406, stateMessage(u.accountState));
        }
        if (!u.active) {
            return Reply.error(406, "Su cuenta aún no está activada. Abra el enlace que le hemos enviado por correo electrónico.");
        }
        String code = UUID.randomUUID().toString();
        state.sessionOwners.put(code, ServerState.key(u.email));
        state.sessionActive.put(code, false);
        state.newLink(u.email, "session", "session:" + code);
        JsonObject o = new JsonObject();
        o.addProperty("sessionCode", code);
        return Reply.json(200, o);
    }

    /** GET session/v11/existsAppSession?sessionCode= */
    Reply existsAppSession(Call call) {
        String code = call.query().get("sessionCode");
        UserAccount u = code == null ? null : state.users.get(state.sessionOwners.get(code));
        if (u != null && u.accountState == 410) {
            return Reply.error(410, stateMessage(410));
        }
        JsonObject o = new JsonObject();
        o.addProperty("existsAppSession", u != null && Boolean.TRUE.equals(state.sessionActive.get(code))
                && code.equals(u.sessionCode));
        return Reply.json(200, o);
    }

    /** GET web/{register|session}/activate?token=: the user opening the e-mailed link. */
    Reply activate(Call call) {
        String target = state.linkTargets.get(call.query().get("token"));
        if (target == null) {
            return new Reply(404, "text/html; charset=UTF-8", page("Enlace no válido", "El enlace no es válido o ya no existe."));
        }
        if (target.startsWith("account:")) {
            state.users.get(target.substring(8)).active = true;
            return Reply.html(page("Cuenta activada", "Su cuenta está activada. Vuelva a la aplicación para entrar."));
        }
        String code = target.substring(8);
        UserAccount u = state.users.get(state.sessionOwners.get(code));
        state.sessionActive.put(code, true);
        // The device session in use is replaced: the previous device is logged out (403).
        u.sessionCode = code;
        return Reply.html(page("Sesión activada", "Ya puede usar la aplicación en su dispositivo."));
    }

    /** GET web/register/showLOPD */
    Reply showLopd() {
        return Reply.html(page("Condiciones de uso", state.lopd.get("text").getAsString()));
    }

    /** updateTermsAndConditionsFo {idUserFo, isAcceptedLatestLopd} */
    Reply updateTerms(Call call, UserAccount u) {
        if (!Boolean.parseBoolean(call.str("isAcceptedLatestLopd"))) {
            return Reply.error(406, "Debe aceptar las condiciones de uso para continuar.");
        }
        u.acceptedLopd = state.lopd.get("id").getAsLong();
        return Reply.success("Ha aceptado las condiciones de uso.");
    }

    /** createUserFoProfileFo {idUserFo, idProfile, accreditingDocumentReference, nif} */
    Reply createProfile(Call call, UserAccount u) {
        Long idProfile = call.lng("idProfile");
        JsonObject profile = idProfile == null ? null : state.profiles.get(idProfile);
        if (profile == null) {
            return Reply.error(406, "El perfil no existe.");
        }
        if (u.profiles.containsKey(idProfile)) {
            return Reply.error(406, "Ya tiene el perfil " + profile.get("description").getAsString() + ".");
        }
        boolean needsDocument = !profile.get("accreditingDocument").isJsonNull();
        String document = call.str("accreditingDocumentReference");
        String nif = call.str("nif");
        if (nif == null || nif.trim().isEmpty() || (needsDocument && (document == null || document.trim().isEmpty()))) {
            return Reply.error(406, "Faltan datos para acreditar el perfil.");
        }
        u.profiles.put(idProfile, state.nextUserProfileId());
        return Reply.success("Perfil " + profile.get("description").getAsString() + " activado.");
    }

    /** deleteUserFoProfileFo {idUserFoProfile} */
    Reply deleteProfile(Call call, UserAccount u) {
        Long link = call.lng("idUserFoProfile");
        Long idProfile = null;
        for (var e : u.profiles.entrySet()) {
            if (e.getValue().equals(link)) {
                idProfile = e.getKey();
            }
        }
        if (idProfile == null) {
            return Reply.error(406, "No tiene ese perfil.");
        }
        u.profiles.remove(idProfile);
        return Reply.success("Perfil " + state.profiles.get(idProfile).get("description").getAsString() + " desactivado.");
    }

    /** deactivateUserFo {userEmail}: the request to close the account is recorded. */
    Reply deactivate(Call call, UserAccount u) {
        if (!u.email.equalsIgnoreCase(String.valueOf(call.str("userEmail")))) {
            return Reply.error(406, "El correo electrónico no coincide con el de su cuenta.");
        }
        if (u.deactivateUserMessage != null) {
            return Reply.error(406, u.deactivateUserMessage);
        }
        u.deactivateUserMessage = "Solicitó la baja de su cuenta el " + Dates.format(System.currentTimeMillis()) + ".";
        return Reply.success("Hemos recibido su solicitud de baja. Le avisaremos por correo electrónico.");
    }

    static JsonObject notification(long id, String subject, String body) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("subject", subject);
        n.addProperty("body", body);
        n.add("htmlBody", com.google.gson.JsonNull.INSTANCE);
        return n;
    }

    static String page(String title, String text) {
        return "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"UTF-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }
}
